/*
 * Shows one scrollable page of text built from three archive strings separated by blank lines,
 * with the strings chosen by whether the canvas is in touch mode. The page uses the same tile-grid
 * geometry as GameScreen. update moves the text half a line per call while the up or down action
 * is held, or while the pointer holds an arrow button. The offset is clamped between 0 and the
 * text height minus the area height, and two flags pick which arrows render draws. A fire release
 * or a completed centre press switches to MainMenuScreen or MainMenu, depending on the constructor
 * flag.
 */
package sk.minotra.arcade.screens;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.arcade.MainCanvas;
import sk.minotra.arcade.ResourceManager;
import sk.minotra.text.TextBox;
import sk.minotra.arcade.grid.TileGrid;
import sk.minotra.arcade.layout.ScreenLayout;
import sk.minotra.arcade.particles.Input;
import sk.minotra.ui.Rect;

public final class GameScreen2 implements Screen {

    private MainCanvas canvas;
    private ScreenLayout settings;

    private Rect[] buttons = new Rect[3];

    private int centerX;
    private int trackY, bottomY;

    private TileGrid scoreBar;

    private boolean dirty;

    private Rect listArea;
    private int scrollOffset;

    /**
     * canScroll enables the arrow drawn at arrowUpY and canScrollUp the one at arrowDownY; they
     * start false and true, so at first only the lower arrow shows.
     */
    private boolean canScroll, canScrollUp;

    private int arrowX, arrowUpY, arrowDownY;

    private static TextBox textBox;

    private int tileCountX, tileCountY;

    private Image tileImage, thumbImage, shadowImage;
    private Sprite trackSprite, ledgeSprite, knobSprite, arrowSprite;

    /**
     * selectPending marks a confirm press in progress; touchActivated decides whether
     * openNextScreen actually changes the screen.
     */
    private boolean selectPending, touchActivated;
    /**
     * True sends confirmation to MainMenuScreen, false to MainMenu.
     */
    private boolean useFirstScreen;
    private boolean scrollingUp, scrollingDown;

    private boolean loading;
    private boolean musicPaused;

    public GameScreen2(MainCanvas c, boolean firstScreen) {
        this.canvas = c;
        useFirstScreen = firstScreen;
    }

    public final void enter() {
        loading = true;

        settings = new ScreenLayout();

        scoreBar = new TileGrid();
        ResourceManager.loadArchive(0);

        ResourceManager.loadFont(settings.columnCount);

        tileImage = ResourceManager.images[70];
        thumbImage = ResourceManager.images[73];
        shadowImage = ResourceManager.images[75];

        trackSprite = ResourceManager.sprites[1];
        ledgeSprite = ResourceManager.sprites[15];
        knobSprite = ResourceManager.sprites[14];
        arrowSprite = ResourceManager.sprites[17];

        scrollingUp = false;
        scrollingDown = false;

        canScroll = false;
        canScrollUp = true;

        centerX = MainCanvas.screenWidth >> 1;
        bottomY = MainCanvas.screenHeight - (settings.iconSize + settings.variant);

        tileCountX = (MainCanvas.screenWidth - trackSprite.getWidth()) / trackSprite.getWidth();

        if (!MainCanvas.isPortrait) {
            tileCountY = bottomY / trackSprite.getHeight();
        } else {
            tileCountY = (bottomY - trackSprite.getHeight()) / trackSprite.getHeight();
        }

        trackY = bottomY - tileCountY * trackSprite.getHeight() + (trackSprite.getHeight() >> 2);

        scoreBar.setup(MainCanvas.screenWidth - tileCountX * trackSprite.getWidth() >> 1,
                bottomY - tileCountY * trackSprite.getHeight(),
                tileCountX,
                tileCountY,
                trackSprite);

        // The text area starts a quarter tile below the ledge sprite drawn at trackY and ends a
        // quarter tile above the upper half of the shadow. It is inset half a tile from each side
        // of the grid, so its width is the screen width minus twice leftX.
        int topY = trackY + ledgeSprite.getHeight() + (trackSprite.getHeight() >> 2);
        int endY = bottomY - (shadowImage.getHeight() >> 1) - (trackSprite.getHeight() >> 2);
        int leftX = (MainCanvas.screenWidth - tileCountX * trackSprite.getWidth() >> 1) + (trackSprite.getWidth() >> 1);
        int endX = MainCanvas.screenWidth - leftX - leftX;

        listArea = new Rect(leftX, topY, endX, endY - topY);

        // Right-aligns the arrows one tile inside the grid's right edge.
        arrowX = MainCanvas.screenWidth - ((MainCanvas.screenWidth - tileCountX * trackSprite.getWidth() >> 1) + trackSprite.getWidth() + arrowSprite.getWidth());
        arrowUpY = topY - arrowSprite.getHeight() - (trackSprite.getHeight() >> 2);
        arrowDownY = endY + (trackSprite.getHeight() >> 2);

        // Hit boxes are 1.5 times the arrow and shifted left and up by a quarter so the sprite
        // sits centred, e.g. a 16-pixel arrow at x 200 gets a box from 196 to 220.
        buttons[0] = new Rect(
                arrowX - (arrowSprite.getWidth() >> 2),
                arrowUpY - (arrowSprite.getHeight() >> 2),
                arrowSprite.getWidth() + (arrowSprite.getWidth() >> 1),
                arrowSprite.getHeight() + (arrowSprite.getHeight() >> 1));

        buttons[1] = new Rect(
                arrowX - (arrowSprite.getWidth() >> 2),
                arrowDownY - (arrowSprite.getHeight() >> 2),
                arrowSprite.getWidth() + (arrowSprite.getWidth() >> 1),
                arrowSprite.getHeight() + (arrowSprite.getHeight() >> 1));

        buttons[2] = new Rect(centerX - (thumbImage.getWidth() >> 1),
                bottomY - (thumbImage.getHeight() >> 1),
                thumbImage.getWidth(),
                thumbImage.getHeight());

        scrollOffset = 0;

        textBox = new TextBox(ResourceManager.fonts[settings.columnCount]);

        if (MainCanvas.touched) {
            // The text is wrapped once to the area width; scrolling only changes the offset passed
            // to draw.
            textBox.setText(ResourceManager.archives[0].getString(3).toUpperCase() + "\n\n\n" + ResourceManager.archives[0].getString(69).toUpperCase() + "\n\n\n" + ResourceManager.archives[0].getString(70).toUpperCase(), listArea.width);
        } else {
            textBox.setText(ResourceManager.archives[0].getString(2).toUpperCase() + "\n\n\n" + ResourceManager.archives[0].getString(68).toUpperCase() + "\n\n\n" + ResourceManager.archives[0].getString(70).toUpperCase(), listArea.width);
        }

        loading = false;
    }

    public final void exit() {
    }

    public final void pause() {
        if (MainCanvas.soundPlayer.isPlaying(0)) {
            musicPaused = true;
            MainCanvas.soundPlayer.stopAll();
        }
    }

    public final void resume() {
        if (musicPaused) {
            musicPaused = false;
            MainCanvas.soundPlayer.play(0, -1);
        }
    }

    /**
     * The held up action wins over down because of the else-if. The pointer flags are applied
     * afterwards, so a key and a pointer step can both happen in one call.
     */
    public final void update(long deltaTime) {
        dirty = false;

        if (Input.isHeld(1)) {
            // Each step is half a line, e.g. line height 14 gives 7 pixels.
            scrollOffset -= ResourceManager.fonts[settings.columnCount].getLineHeight() >> 1;
            if (scrollOffset < 0) {
                scrollOffset = 0;
                canScroll = false;
                canScrollUp = true;
            } else {
                canScroll = true;
                canScrollUp = true;
            }
            dirty = true;
        } else if (Input.isHeld(2)) {
            // Zero when the text fits, so the offset then stays at 0; e.g. text 300 high in a
            // 200-pixel area allows up to 100.
            int scrollMax = Math.max(0, textBox.getHeight() - listArea.height);
            scrollOffset += ResourceManager.fonts[settings.columnCount].getLineHeight() >> 1;
            if (scrollOffset > scrollMax) {
                scrollOffset = scrollMax;
                canScroll = true;
                canScrollUp = false;
            } else {
                canScroll = true;
                canScrollUp = true;
            }
            dirty = true;
        }

        if (scrollingUp) {
            scrollOffset -= ResourceManager.fonts[settings.columnCount].getLineHeight() >> 1;
            if (scrollOffset < 0) {
                scrollOffset = 0;
                canScroll = false;
                canScrollUp = true;
            } else {
                canScroll = true;
                canScrollUp = true;
            }
            dirty = true;
        }

        if (scrollingDown) {
            int scrollMax = Math.max(0, textBox.getHeight() - listArea.height);
            scrollOffset += ResourceManager.fonts[settings.columnCount].getLineHeight() >> 1;
            if (scrollOffset > scrollMax) {
                scrollOffset = scrollMax;
                canScroll = true;
                canScrollUp = false;
            } else {
                canScroll = true;
                canScrollUp = true;
            }
            dirty = true;

        }
        // Repaints only when some scroll step ran.
        if (dirty) {
            canvas.repaint();
        }

        System.gc();
    }

    public final void render(Graphics g) {
        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);

        for (int i = 0; i <= MainCanvas.screenWidth / tileImage.getWidth(); i++) {
            for (int j = 0; j <= MainCanvas.screenHeight / tileImage.getHeight(); j++) {
                g.drawImage(tileImage, i * tileImage.getWidth(), j * tileImage.getHeight(), Graphics.LEFT | Graphics.TOP);
            }
        }

        scoreBar.paint(g);

        g.drawImage(shadowImage, centerX, bottomY + settings.scale, Graphics.HCENTER | Graphics.VCENTER);
        g.drawImage(thumbImage, centerX, bottomY, Graphics.HCENTER | Graphics.VCENTER);

        // Ledge frame 3 at trackY, directly above the text area, and knob frame 12 on the
        // pedestal, the same pattern as the level screen.
        ledgeSprite.setFrame(3);
        ledgeSprite.setPosition(
                centerX - (ledgeSprite.getWidth() >> 1),
                trackY);
        ledgeSprite.paint(g);

        knobSprite.setFrame(12);
        knobSprite.setPosition(
                centerX - (knobSprite.getWidth() >> 1),
                bottomY - (knobSprite.getHeight() >> 1));
        knobSprite.paint(g);

        // The offset shifts the wrapped text up within listArea.
        textBox.draw(g, listArea, scrollOffset, Graphics.LEFT | Graphics.TOP);

        if (canScroll) {
            arrowSprite.setFrame(0);
            // The upper arrow is the same frame rotated 180 degrees.
            arrowSprite.setTransform(Sprite.TRANS_ROT180);
            arrowSprite.setPosition(arrowX, arrowUpY);
            arrowSprite.paint(g);
        }

        if (canScrollUp) {
            arrowSprite.setFrame(0);
            arrowSprite.setTransform(Sprite.TRANS_NONE);
            arrowSprite.setPosition(arrowX, arrowDownY);
            arrowSprite.paint(g);
        }

    }

    public final void keyPressed(int key) {

        if (!MainCanvas.touched && !loading) {

            // In key mode only fire does anything here; up and down scrolling is read from
            // Input.isHeld in update.
            if (!selectPending && Input.isActionPressed(5, key)) {
                selectPending = true;
            } else if (!selectPending) {
                if (Input.isActionPressed(1, key)) {
                } else if (Input.isActionPressed(2, key)) {
                }
            }
        }
    }

    public final void keyReleased(int key) {

        // A fire release sets touchActivated, so openNextScreen switches even without a matching
        // press.
        if (!MainCanvas.touched && Input.isActionPressed(5, key)) {
            touchActivated = true;
            openNextScreen();
        }
    }

    public final void pointerPressed(int x, int y) {

        // A centre press arms confirmation; an arrow press starts continuous scrolling that update
        // applies until release or drag.
        if (buttons[2].contains(x, y)) {
            touchActivated = true;
            selectPending = true;
        } else if (buttons[0].contains(x, y)) {
            scrollingUp = true;
            scrollingDown = false;
        } else if (buttons[1].contains(x, y)) {
            scrollingUp = false;
            scrollingDown = true;
        }
    }

    public final void pointerDragged(int x, int y) {

        // Dragging into the centre stops scrolling. Dragging onto an arrow or outside every button
        // clears touchActivated, so openNextScreen only clears selectPending and the pending
        // confirm is cancelled.
        if (buttons[2].contains(x, y)) {
            scrollingUp = false;
            scrollingDown = false;
        } else if (buttons[0].contains(x, y)) {
            scrollingDown = false;
            touchActivated = false;
            openNextScreen();
        } else if (buttons[1].contains(x, y)) {
            scrollingUp = false;
            touchActivated = false;
            openNextScreen();
        } else {
            touchActivated = false;
            openNextScreen();
            scrollingUp = false;
            scrollingDown = false;
        }
    }

    public final void pointerReleased(int x, int y) {

        // The screen changes only if the press started on the centre and no drag cancelled it;
        // scrolling stops on every release.
        if (buttons[2].contains(x, y) && selectPending && touchActivated) {
            openNextScreen();
        }

        scrollingUp = false;
        scrollingDown = false;
    }

    private void openNextScreen() {
        // Cleared first, so every call ends a pending confirm even when it returns early.
        selectPending = false;

        if (!touchActivated) {
            return;
        }

        if (useFirstScreen) {
            canvas.setScreen(new MainMenuScreen(canvas, 3, false));
        } else {
            canvas.setScreen(new MainMenu(canvas, 2, false));
        }
        canvas.repaint();
    }
}
