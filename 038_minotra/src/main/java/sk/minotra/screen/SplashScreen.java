/*
 * Runs the start-up sequence after the language choice: a sound on/off question, then two timed
 * images, then a MenuScreen. advance is the only place that moves the state forward. It loads the
 * next image, resets the 3000 ms delay and forces an immediate repaint. From state 2 it hands over
 * to MenuScreen through MainCanvas.setScreen, which unloads this screen. The question can be
 * answered with the two soft keys or by touching the two bottom rectangles. The timed images can
 * be skipped by a key that KeyInput.isKey(5, ...) accepts or by a touch.
 */
package sk.minotra.screen;

import javax.microedition.lcdui.Graphics;

import sk.minotra.MainCanvas;
import sk.minotra.Resources;
import sk.minotra.Settings;
import sk.minotra.input.Border;
import sk.minotra.input.KeyInput;
import sk.minotra.input.Rect;

/**
 * State 0 asks whether sound should be on, states 1 and 2 show splash images.
 */
public final class SplashScreen extends OverlayPanel implements Screen {
    private MainCanvas  canvas;
    /**
     * 0 while asking about sound, 1 and 2 while a timed image shows; any other value does nothing.
     */
    private int         state;
    /**
     * Milliseconds left on the current timed image, counted down by update.
     */
    private long        delay;
    private int         contentHeight = 0;
    /**
     * Set together with chosenKey once the sound question has been answered by key; update then
     * applies the stored key.
     */
    private boolean     choiceMade = false;
    private Border      message;
    private int         chosenKey = 0;
    /**
     * Index of the right-hand rectangle in buttons; index 0 is the left one.
     */
    private int         rightIndex = 1;
    private Rect        buttons[];

    public SplashScreen(MainCanvas mainCanvas) {
        this.buttons = new Rect[2];
        this.canvas = mainCanvas;
    }

    public final void load() {
        Resources.loadSprite(12);
        this.state = 0;
        Resources.loadImage(5);
        Resources.loadImages(new int[] { 8, 9, 1 });
        Resources.loadSprites(new int[] { 18, 14, 13, 11, 12, 12, 12, 0 });
        Resources.loadFont(2);
        Resources.loadTexts(0);
        attach(this.canvas);
        layout();
        Resources.sprites[0].getWidth();
        int width = Resources.sprites[12].getWidth();
        int height = Resources.sprites[12].getHeight();
        // touch areas of the left and right soft keys
        this.buttons[0] = new Rect(0, MainCanvas.screenHeight - (height << 1),
                width + (width >> 1), height << 1);
        // With 40x20 frames on a 240x298 screen, the left rectangle is (0, 258, 60, 40) and the
        // right one starts at x = 240 - 40 - 20 = 180. Both are 60 wide and 40 high and sit
        // against the bottom corners.
        this.buttons[this.rightIndex] = new Rect((MainCanvas.screenWidth - width)
                - (width >> 1), MainCanvas.screenHeight - (height << 1), width
                + (width >> 1), height << 1);
        this.canvas.getWidth();
        this.canvas.getWidth();
        this.canvas.getWidth();
        this.canvas.getWidth();
        this.contentHeight = this.canvas.getHeight();
        this.canvas.getHeight();
        // Height left above a strip of 1.25 frame heights, for example 298 - (20 + 5) = 273.
        this.contentHeight -= height + (height >> 2);
        Resources.sprites[12].getHeight();
        System.out.println("t");
        this.message = new Border(Resources.fonts[2]);
        System.out.println("t1");
        this.message.setText(Resources.texts[0].getText(28), this.canvas.getWidth());
        System.out.println("t2");
    }

    /**
     * Called by setScreen when MenuScreen replaces this screen, so the lists mirror what load
     * acquired.
     */
    public final void unload() {
        Resources.freeSprite(12);
        Resources.freeImage(5);
        Resources.freeImages(new int[] { 8, 9, 1 });
        Resources.freeSprites(new int[] { 14, 13, 18, 11, 12, 12, 12, 0 });
        Resources.freeFont(2);
        OverlayPanel.freeResources();
    }

    public final void pause() {
        if (this.state == 0) {
            MainCanvas.sound.stop();
        }
        // Sound is stopped whatever the state.
        MainCanvas.sound.stop();
    }

    public final void resume() {
        // Restarts track 0, then silences it again while the question is showing, so sound only
        // resumes after the choice has been made.
        MainCanvas.sound.play(0, -1);
        if (this.state == 0) {
            MainCanvas.sound.stop();
        }
    }

    public final void update(long delta) {
        switch (this.state) {
        case 0:
            // If a choice is still recorded in state 0, the stored key decides: the right soft key
            // turns sound off, the left soft key turns it on, and either one moves to state 1.
            if (this.choiceMade) {
                if (!KeyInput.isRightSoft(this.chosenKey)) {
                    if (KeyInput.isLeftSoft(this.chosenKey)) {
                        Settings.soundEnabled = true;
                        MainCanvas.sound.setEnabled(true);
                        advance();
                    }
                } else {
                    Settings.soundEnabled = false;
                    MainCanvas.sound.setEnabled(false);
                    advance();
                    return;
                }
            }
            break;
        case 1:
        case 2:
            // Each update subtracts the frame delta, so at 40 ms per pass a 3000 ms image lasts
            // about 75 updates; advance runs on the first update that finds nothing left.
            if (this.delay > 0) {
                this.delay -= delta;
                return;
            } else {
                advance();
                return;
            }
        default:
            return;
        }
    }

    private void advance() {
        switch (this.state) {
        case 0:
            Resources.loadImage(1);
            Resources.loadSprite(0);
            this.delay = 3000;
            this.state = 1;
            // repaint followed by serviceRepaints draws the new state before this call returns.
            this.canvas.repaint();
            this.canvas.serviceRepaints();
            break;
        case 1:
            Resources.freeImage(1);
            Resources.loadImage(0);
            this.delay = 3000;
            this.state = 2;
            this.canvas.repaint();
            this.canvas.serviceRepaints();
            break;
        case 2:
            // Frees the second image and starts track 0 only if the player chose sound, then
            // replaces this screen.
            Resources.freeImage(0);
            if (MainCanvas.sound.isEnabled()) {
                MainCanvas.sound.play(0, -1);
            }
            this.canvas.setScreen(new MenuScreen(this.canvas, 0));
            this.canvas.repaint();
            this.canvas.serviceRepaints();
            break;
        default:
            break;
        }
    }

    public final void paint(Graphics graphics) {
        switch (this.state) {
        case 0:
            graphics.setClip(0, 0, MainCanvas.screenWidth,
                    MainCanvas.screenHeight);
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, MainCanvas.screenWidth,
                    MainCanvas.screenHeight);
            graphics.setColor(16777215);
            graphics.fillRect(this.area.x, this.area.y, this.area.width, this.area.height);
            graphics.drawImage(Resources.images[5], this.area.centerX(), this.area.centerY(),
                    Graphics.HCENTER | Graphics.VCENTER);
            paintBorder(graphics, this.message, 3);
            paintSoftKeys(graphics, true, true, 1, 2, true);
            return;
        case 1:
            graphics.setClip(0, 0, MainCanvas.screenWidth,
                    MainCanvas.screenHeight);
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, MainCanvas.screenWidth,
                    MainCanvas.screenHeight);
            graphics.drawImage(Resources.images[1], MainCanvas.screenWidth / 2,
                    MainCanvas.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            return;
        case 2:
            graphics.setClip(0, 0, MainCanvas.screenWidth,
                    MainCanvas.screenHeight);
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, MainCanvas.screenWidth,
                    MainCanvas.screenHeight);
            graphics.drawImage(Resources.images[0], 0, 0, Graphics.TOP
                    | Graphics.LEFT);
            return;
        default:
            return;
        }
    }

    public final void onKeyPressed() {
    }

    public final void onKeyReleased(int keyCode) {
        switch (this.state) {
        case 0:
            // Either soft key records the key, stores the sound setting both in Settings and on
            // the player, and advances at once.
            if (KeyInput.isLeftSoft(keyCode)) {
                this.chosenKey = keyCode;
                this.choiceMade = true;
                Settings.soundEnabled = true;
                MainCanvas.sound.setEnabled(true);
                advance();
                return;
            }
            if (KeyInput.isRightSoft(keyCode)) {
                this.chosenKey = keyCode;
                this.choiceMade = true;
                Settings.soundEnabled = false;
                MainCanvas.sound.setEnabled(false);
                advance();
                return;
            }
            break;
        case 1:
        case 2:
            // Skips the rest of the current image's delay.
            if (KeyInput.isKey(5, keyCode)) {
                advance();
            }
            break;
        default:
            break;
        }
    }

    public final void onPointerPressed(int x, int y) {
        switch (this.state) {
        case 0:
            System.out.println("som tu 1");
            for (int i = 0; i < this.buttons.length; i++) {
                System.out.println("som na pol ceste");
                // In state 0, a press inside either rectangle answers the question at once: left
                // turns sound on, right turns it off.
                if (this.buttons[i].contains(x, y)) {
                    System.out.println("presiel som podmienkou");
                    if (i == 0) {
                        this.choiceMade = true;
                        Settings.soundEnabled = true;
                        MainCanvas.sound.setEnabled(true);
                        advance();
                    } else if (i == this.rightIndex) {
                        this.choiceMade = true;
                        Settings.soundEnabled = false;
                        MainCanvas.sound.setEnabled(false);
                        advance();
                    }
                }
            }
            return;
        case 1:
        case 2:
            // In the timed states a touch is recorded as 53 (Canvas.KEY_NUM5) and replayed on
            // release through onKeyReleased.
            KeyInput.press(53);
            break;
        default:
            break;
        }
    }

    public final void onPointerDragged(int x, int y) {
    }

    public final void onPointerReleased(int x, int y) {
        switch (this.state) {
        case 0:
            for (int i = 0; i < this.buttons.length; i++) {
                // A release that reaches state 0 applies the same answer as a press. Once a press
                // has advanced, the state is 1, so the same gesture's release takes the
                // timed-state branch instead.
                if (this.buttons[i].contains(x, y)) {
                    if (i == 0) {
                        Settings.soundEnabled = true;
                        MainCanvas.sound.setEnabled(true);
                        advance();
                    } else if (i == this.rightIndex) {
                        Settings.soundEnabled = false;
                        MainCanvas.sound.setEnabled(false);
                        advance();
                    }
                }
            }
            return;
        case 1:
        case 2:
            // Acts only if 53 is still marked pressed, then clears it so that one touch skips only
            // once.
            if (KeyInput.isPressed(53)) {
                onKeyReleased(53);
                KeyInput.release(53);
            }
            return;
        default:
            return;
        }
    }
}
