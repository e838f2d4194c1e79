/*
 * Lets the player pick a language from six image buttons in a two-column, three-row grid. A touch
 * selects a button and holds key 53 in KeyInput. On release, the action KeyInput assigns to 53
 * either moves the selection within the grid or, for action 5, sets the language and replaces this
 * screen with the SplashScreen.
 */
package sk.minotra.gems.menu;

import javax.microedition.lcdui.Graphics;

import sk.minotra.gems.Game;
import sk.minotra.gems.MainCanvas;
import sk.minotra.gems.Resources;
import sk.minotra.ui.Rect;
import sk.minotra.util.KeyInput;

public final class LanguageScreen implements Screen {
    private MainCanvas canvas;
    /**
     * Button images in grid order, matched index by index with languageCodes.
     */
    private static int[] buttonImageIds = {2, 3, 4, 5, 6, 7};
    private static String[] languageCodes = {"en", "de", "fr", "it", "es", "pt"};
    private Rect[] buttons;
    /**
     * Index of the selected button: the column is index % 2 and the row is index / 2.
     */
    private int selected;

    public LanguageScreen(MainCanvas canvas) {
        this.buttons = new Rect[buttonImageIds.length];
        this.canvas = canvas;
    }

    public final void load() {
        Resources.loadImages(new int[] {2, 3, 4, 5, 6, 7, 10});
        int width = Resources.images[2].getWidth();
        int height = Resources.images[2].getHeight();
        // The gaps are equal: three across two columns and four down three rows. Example: 480 wide
        // with 200-pixel images gives a gap of 26, so the columns start at 26 and 252.
        int offsetX = (MainCanvas.screenWidth - 2 * width) / 3;
        int offsetY = (MainCanvas.screenHeight - 3 * height) / 4;

        // two columns, three rows of language buttons
        for (int i = 0; i < buttonImageIds.length; ++i) {
            this.buttons[i] = new Rect(offsetX + i % 2 * (width + offsetX), offsetY + i / 2 * (height + offsetY), width, height);
        }

        this.selected = 0;

        // Enters state slot 0, loading it the first time and starting it if it is loaded but not
        // ready.
        Game.enter(0);
        if (!Game.states[0].isLoaded()) {
            Game.states[0].load();
        } else if (!Game.states[0].isReady()) {
            Game.states[0].start();
        }

    }

    public final void unload() {
        Resources.unloadImages(new int[] {2, 3, 4, 5, 6, 7, 10});
        Game.leave(0);
    }

    public final void onHide() {
    }

    public final void onShow() {
    }

    public final void update(long deltaTime) {
    }

    public final void draw(Graphics g) {
        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        g.setColor(0xF4DD92);
        g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);

        for (int i = 0; i < buttonImageIds.length; ++i) {
            g.drawImage(Resources.images[buttonImageIds[i]], this.buttons[i].x, this.buttons[i].y, 20);
        }

    }

    public final void pointerPressed(int x, int y) {
        for (int i = 0; i < this.buttons.length; ++i) {
            if (this.buttons[i].contains(x, y)) {
                this.selected = i;
                // A touch is fed through KeyInput as key code 53, so pointerReleased handles touch
                // and keys along the same path.
                KeyInput.press(53);
            }
        }
        this.canvas.repaint();
    }

    public final void pointerDragged(int x, int y) {
        // Dragging off the selected button drops key 53, so the release then does nothing.
        if (!this.buttons[this.selected].contains(x, y)) KeyInput.release(53);

    }

    /**
     * Example: with button 3 selected (row 1, right column), action 3 moves to 2, action 1 to 1
     * and action 2 to 5. Moves past the grid's edge are ignored.
     */
    public final void pointerReleased(int x, int y) {
        if (KeyInput.isKeyDown(53)) {
            if (KeyInput.isAction(3, 53)) {
                if (this.selected % 2 == 1) --this.selected;
            } else if (KeyInput.isAction(4, 53)) {
                if (this.selected % 2 == 0) ++this.selected;
            } else if (KeyInput.isAction(1, 53)) {
                if (this.selected / 2 > 0) this.selected -= 2;
            } else if (KeyInput.isAction(2, 53)) {
                if (this.selected / 2 < 2) this.selected += 2;
            } else if (KeyInput.isAction(5, 53)) {
                Resources.setLanguage(languageCodes[this.selected]);
                this.canvas.setScreen(new SplashScreen(this.canvas));
            }

            this.canvas.repaint();
            KeyInput.release(53);
        }

    }
}
