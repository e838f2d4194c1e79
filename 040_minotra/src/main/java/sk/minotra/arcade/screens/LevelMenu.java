/*
 * Shows a two-option menu over a tiled background: a grid, a wrapped label and two stacked slots,
 * with the upper slot holding the current option and the lower slot the other one. enter() loads
 * the images and sprites and derives every position from the screen size and ScreenLayout, so it
 * has to run before render or any input. Keys or taps either switch selectedIndex or start a
 * press. endPress then acts on the selected option: it either clears and saves records 3, 2 and 1
 * before opening SelectorScreen, or opens SelectorScreen directly.
 */
package sk.minotra.arcade.screens;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.arcade.Engine;
import sk.minotra.arcade.MainCanvas;
import sk.minotra.arcade.ResourceManager;
import sk.minotra.text.TextBox;
import sk.minotra.arcade.grid.TileGrid;
import sk.minotra.arcade.layout.ScreenLayout;
import sk.minotra.arcade.particles.Input;
import sk.minotra.ui.Rect;

public final class LevelMenu implements Screen {

    private MainCanvas canvas;
    private ScreenLayout layout;
    private TileGrid scroller;

    /**
     * Sprite frame for each option, indexed by selectedIndex; the upper slot shows
     * frames[selectedIndex] and the lower slot shows the other entry.
     */
    private static byte[] frames = { 12, 13 };
    /**
     * Hit areas: [0] is the upper slot centred on y, which activates the current option, and [1]
     * is the lower slot centred on lowerY, which switches options.
     */
    private Rect buttons[] = new Rect[2];

    private Rect textArea;
    private int selectedIndex;
    private int centerX;
    private int lowerY, y, bottomY;
    private static TextBox labelText;
    private int columns, rows;
    private int topY;
    // armed: the selected item is activated when the press ends
    private boolean pressed, armed, initializing;
    private Image background, iconB, iconA, iconC, iconD;
    private Sprite scrollerSprite, previousLevelSprite, nextLevelSprite;

    public LevelMenu(MainCanvas manager) {
        canvas = manager;
    }

    public final void enter() {
        // Blocks key input while the fields below are being set.
        initializing = true;
        layout = new ScreenLayout();

        scroller = new TileGrid();

        ResourceManager.loadArchive(0);
        ResourceManager.loadFont(layout.columnCount);

        background   = ResourceManager.images[70];
        iconB        = ResourceManager.images[74];
        iconA        = ResourceManager.images[73];
        iconC        = ResourceManager.images[72];
        iconD        = ResourceManager.images[76];

        scrollerSprite    = ResourceManager.sprites[1];
        previousLevelSprite = ResourceManager.sprites[14];
        // Both slots share one Sprite object, so render must set the frame and position and paint
        // each slot before moving on to the next.
        nextLevelSprite     = ResourceManager.sprites[14];

        selectedIndex = 1;
        pressed = false;

        centerX = MainCanvas.screenWidth >> 1;

        lowerY   = MainCanvas.screenHeight - (layout.iconSize + layout.variant);
        y      = MainCanvas.screenHeight - (layout.buttonWidth + layout.variant);

        // One sprite width is held back as margin: a 240-pixel screen with 32-pixel cells gives
        // (240-32)/32 = 6 columns, centred at x = (240-192)/2 = 24.
        columns = (MainCanvas.screenWidth - scrollerSprite.getWidth()) / scrollerSprite.getWidth();
        // In portrait one more cell height is subtracted before dividing, which can leave one row
        // fewer than in landscape.
        if (!MainCanvas.isPortrait) rows = (y - iconA.getHeight()) / scrollerSprite.getHeight();
        else                        rows = (y - iconA.getHeight() - scrollerSprite.getHeight()) / scrollerSprite.getHeight();
        topY = y - iconA.getHeight() - (rows * scrollerSprite.getHeight());

        bottomY = MainCanvas.screenHeight - (iconC.getHeight() + layout.variant);

        buttons[0] = new Rect(centerX - (iconB.getWidth() >> 1), y - (iconB.getHeight() >> 1), iconB.getWidth(), iconB.getHeight());
        buttons[1] = new Rect(centerX - (iconA.getWidth() >> 1), lowerY - (iconA.getHeight() >> 1), iconA.getWidth(), iconA.getHeight());

        int x =  (MainCanvas.screenWidth - (columns * scrollerSprite.getWidth())) >> 1;
        int y = this.y - iconA.getHeight() - (rows * scrollerSprite.getHeight());
        scroller.setup(x, y, columns, rows, scrollerSprite);

        // The text box is inset half a cell from the grid's sides and a quarter cell from its top,
        // and it ends where iconD starts.
        x =  ((MainCanvas.screenWidth - (columns * scrollerSprite.getWidth())) >> 1) + (scrollerSprite.getWidth() >> 1);
        y = topY + (scrollerSprite.getHeight() >> 2);
        int h = (this.y - iconA.getHeight()) - y;
        int w = MainCanvas.screenWidth - (x << 1);
        textArea = new Rect(x, y, w, h);

        labelText = new TextBox(ResourceManager.fonts[layout.columnCount]);
        // Layout width picks archive string 11 or 75; the text is upper-cased and wrapped to the
        // box width.
        if (!layout.wide) labelText.setText(ResourceManager.archives[0].getString(11).toUpperCase(), textArea.width);
        else              labelText.setText(ResourceManager.archives[0].getString(75).toUpperCase(), textArea.width);

        initializing = false;
    }

    public final void exit() {
    }

    public final void pause() {
        if (MainCanvas.soundPlayer.isEnabled()) MainCanvas.soundPlayer.stopAll();
    }

    public final void resume() {
        if (MainCanvas.soundPlayer.isEnabled()) MainCanvas.soundPlayer.play(0, -1);
    }

    public final void update(long delta) {
    }

    public final void render(Graphics g) {

        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);

        // Uses <= so a partial tile covers any remainder: a 240-wide screen with 64-wide tiles
        // draws columns 0 to 3, reaching 256.
        for (int i = 0; i <= MainCanvas.screenWidth  / background.getWidth();  i++)
        for (int j = 0; j <= MainCanvas.screenHeight / background.getHeight(); j++) {
            g.drawImage(background, i * background.getWidth(), j * background.getHeight(), Graphics.LEFT | Graphics.TOP);
        }

        g.drawImage(iconC, centerX, bottomY, Graphics.HCENTER | Graphics.TOP);
        g.drawImage(iconD, centerX, y - iconA.getHeight(), Graphics.HCENTER | Graphics.TOP);

        if (pressed) {
            g.drawImage(iconB, centerX, y, Graphics.HCENTER | Graphics.VCENTER);
        }
        g.drawImage(iconA, centerX, lowerY, Graphics.HCENTER | Graphics.VCENTER);

        previousLevelSprite.setFrame(frames[selectedIndex]);
        previousLevelSprite.setPosition(centerX - (previousLevelSprite.getWidth() >> 1), y - (previousLevelSprite.getHeight() >> 1));
        previousLevelSprite.paint(g);

        // With two options the lower slot shows the unselected one: index 1 gives frame 13 above
        // and 12 below, and index 0 gives 12 above and 13 below.
        if (selectedIndex == 1) {
            nextLevelSprite.setFrame(frames[0]);
        } else {
            nextLevelSprite.setFrame(frames[selectedIndex + 1]);
        }
        nextLevelSprite.setPosition(centerX - (nextLevelSprite.getWidth() >> 1), lowerY - (nextLevelSprite.getHeight() >> 1));
        nextLevelSprite.paint(g);

        scroller.paint(g);
        labelText.draw(g, textArea, -(textArea.height >> 1) + (labelText.getHeight() >> 1), Graphics.HCENTER | Graphics.TOP);
    }

    public final void keyPressed(int key) {
        // Keys are ignored on touch devices, during enter() and while a press is held, so the
        // selection cannot change under an active press.
        if (!MainCanvas.touched && !initializing && !pressed) {
            // Both direction keys toggle, because with two options previous and next are the same.
            if (Input.isKey(1, key)  ||
                Input.isKey(2, key)) {
                cycleSelection();
            }
            if (Input.isKey(5, key)) {
                beginPress();
            }
        }
    }

    public final void keyReleased(int key) {
        if (!MainCanvas.touched) {
            if (Input.isKey(5, key)) {
                // Releasing the fire key always arms, so it activates the current option.
                armed = true;
                endPress();
            }
        }
    }

    private void cycleSelection() {
        // Toggles 1 to 0 and 0 to 1.
        selectedIndex = ++selectedIndex % 2;
        canvas.repaint();
    }

    public final void pointerPressed(int x, int y) {
        if (buttons[0].contains(x, y)) {
            armed = true;
            beginPress();
            return;
        }
        if (buttons[1].contains(x, y)) { cycleSelection(); return; }
    }

    public final void pointerReleased(int x, int y) {
        // Releasing outside the upper slot disarms, but endPress still runs to clear pressed.
        if (!buttons[0].contains(x, y)) {
            armed = false;
        }
        endPress();
    }

    public final void pointerDragged(int x, int y) {
        // Dragging off the upper slot cancels an armed press at once instead of waiting for the
        // release.
        if      (!buttons[0].contains(x, y)) {
            if (pressed && armed) {
                armed = false;
                endPress();
            }
        }
    }

    private void beginPress() {
        pressed = true;
        canvas.repaint();
    }

    private void endPress() {
        pressed = false;
        canvas.repaint();
        // Forces the released state to be drawn before the record work or screen switch below.
        canvas.serviceRepaints();

        if (armed) {
            // Disarmed first, so a later endPress without a new press does nothing.
            armed = false;
            switch (selectedIndex) {
                case 0 :
                    // Each of records 3, 2 and 1 is loaded, emptied if it holds data, and saved,
                    // before SelectorScreen opens with 1.
                    Engine.load(3);
                    if (Engine.records[3].hasData()) Engine.records[3].clear();
                    Engine.save(3);
                    Engine.load(2);
                    if (Engine.records[2].hasData()) Engine.records[2].clear();
                    Engine.save(2);
                    Engine.load(1);
                    if (Engine.records[1].hasData()) Engine.records[1].clear();
                    Engine.save(1);

                    canvas.setScreen(new SelectorScreen(canvas, 1));
                    break;

                case 1 :
                    canvas.setScreen(new SelectorScreen(canvas, 1));
                    break;

            }
            canvas.repaint();
        }
    }
}
