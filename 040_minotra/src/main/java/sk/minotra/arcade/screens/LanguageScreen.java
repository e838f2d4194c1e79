/*
 * Shows six language buttons as images in two columns and three rows, and opens the splash screen
 * once one is confirmed. enter loads the button images, computes each button's rectangle and
 * places the cursor. Key releases move the selected index by one within a row or by two between
 * rows, and action 5 sets the language code at that index. Taps reach the canvas as presses and
 * releases of the 5 key. The yellow cursor frame appears only while MainCanvas.touched is false.
 */
package sk.minotra.arcade.screens;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import sk.minotra.arcade.MainCanvas;
import sk.minotra.arcade.ResourceManager;
import sk.minotra.arcade.particles.Input;
import sk.minotra.ui.Rect;

public final class LanguageScreen implements Screen {

    private MainCanvas canvas;

    /**
     * languageIds and languageCodes are parallel: index i draws image languageIds[i] and, once
     * confirmed, sets languageCodes[i].
     */
    private static byte[] languageIds = {
        3,
        4,
        5,
        6,
        7,
        8,};
    private static String[] languageCodes = {
        "en",
        "de",
        "fr",
        "tr",
        "es",
        "pt",};
    private Rect[] languageButtons = new Rect[languageIds.length];

    private Rect cursorRect;
    private int selectedIndex;

    public LanguageScreen(MainCanvas c) {
        this.canvas = c;
    }

    public final void enter() {

        MainCanvas.soundPlayer.setEnabled(false);
        MainCanvas.soundPlayer.stopAll();

        ResourceManager.loadImages(new byte[]{
                    3,
                    4,
                    5,
                    6,
                    7,
                    8
                });

        int buttonWidth = ResourceManager.images[3].getWidth();
        int buttonHeight = ResourceManager.images[3].getHeight();

        // Three equal gaps around two columns and four around three rows: a 240 by 320 screen with
        // 100 by 80 buttons gives padX 40 / 3 = 13 and padY 80 / 4 = 20.
        int padX = (MainCanvas.screenWidth - (buttonWidth << 1)) / 3;
        int padY = (MainCanvas.screenHeight - (buttonHeight * 3)) / 4;

        // Button i sits in column i % 2 and row i / 2, so with those numbers index 3 lands at x 13
        // + 113 = 126, y 20 + 100 = 120.
        for (int i = 0; i < languageIds.length; i++) {
            languageButtons[i] = new Rect(
                    padX + (i % 2) * (buttonWidth + padX),
                    padY + (i / 2) * (buttonHeight + padY),
                    buttonWidth,
                    buttonHeight);
        }

        // The cursor takes the size of image 3, and updateCursor only moves it, never resizes it.
        Image cursorImage = ResourceManager.images[3];
        cursorRect = new Rect(
                0,
                0,
                cursorImage.getWidth(),
                cursorImage.getHeight());

        selectedIndex = 0;
        updateCursor();

        ResourceManager.loadArchive(0);
    }

    public final void exit() {
        ResourceManager.unloadImages(new byte[]{
                    3,
                    4,
                    5,
                    6,
                    7,
                    8
                });
    }

    public final void pause() {

        if (MainCanvas.soundPlayer.isPlaying(0)) {
            MainCanvas.soundPlayer.stopAll();
        }
    }

    public final void resume() {

        MainCanvas.soundPlayer.setEnabled(false);
        MainCanvas.soundPlayer.stopAll();
    }

    private void updateCursor() {

        if (MainCanvas.touched) {
            return;
        }

        cursorRect.x = languageButtons[selectedIndex].x;
        cursorRect.y = languageButtons[selectedIndex].y;
    }

    public final void update(long deltaTime) {
    }

    public final void keyPressed(int key) {
    }

    public final void keyReleased(int key) {

        if (Input.isActionPressed(3, key)) {
            // Action 3 moves from the right column (odd index) to the left one in the same row,
            // and action 4 does the reverse; the length checks keep the index within 0 to 5.
            if ((selectedIndex % 2) == 1 && selectedIndex - 1 >= 0) {
                selectedIndex--;
                updateCursor();
            }
        } else if (Input.isActionPressed(4, key)) {
            if ((selectedIndex % 2) == 0 && selectedIndex + 1 < languageCodes.length) {
                selectedIndex++;
                updateCursor();
            }
        } else if (Input.isActionPressed(1, key)) {
            if ((selectedIndex / 2) > 0 && selectedIndex - 2 >= 0) {
                selectedIndex -= 2;
                updateCursor();
            }
        } else if (Input.isActionPressed(2, key)) {
            if ((selectedIndex / 2) < 3 && selectedIndex + 2 < languageCodes.length) {
                selectedIndex += 2;
                updateCursor();
            }
        } else if (Input.isActionPressed(5, key)) {
            ResourceManager.setLanguage(languageCodes[selectedIndex]);
            canvas.setScreen(new SplashScreen(canvas));
        }

        canvas.repaint();
    }

    public final void render(Graphics g) {
        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);

        g.setColor(0);
        g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);

        for (int i = 0; i < languageIds.length; i++) {
            g.drawImage(ResourceManager.images[languageIds[i]],
                    languageButtons[i].x,
                    languageButtons[i].y,
                    Graphics.LEFT | Graphics.TOP);
        }

        if (!MainCanvas.touched) {
            g.setColor(0xFFE700);
            g.drawRect(cursorRect.x,
                    cursorRect.y,
                    cursorRect.width,
                    cursorRect.height);
            g.drawRect(cursorRect.x - 1,
                    cursorRect.y - 1,
                    cursorRect.width + 2,
                    cursorRect.height + 2);
        }
    }

    /**
     * The tapped button becomes the selection and the canvas gets a 5 key press; if several
     * rectangles held the point, the last one would win.
     */
    public final void pointerPressed(int x, int y) {

        for (int i = 0; i < languageButtons.length; i++) {
            if (languageButtons[i].contains(x, y)) {
                selectedIndex = i;
                canvas.keyPressed(Canvas.KEY_NUM5);
            }
        }
    }

    /**
     * Input consumes the pending 5 key once a drag leaves the selected button; pointerReleased
     * forwards a release only when Input.wasReleased reports one.
     */
    public final void pointerDragged(int x, int y) {

        if (!languageButtons[selectedIndex].contains(x, y)) {
            Input.consume(Canvas.KEY_NUM5);
        }
    }

    public final void pointerReleased(int x, int y) {

        if (Input.wasReleased(Canvas.KEY_NUM5)) {
            canvas.keyReleased(Canvas.KEY_NUM5);
        }
    }
}
