/*
 * A three-option carousel menu: selection runs from 0 to 2 and wraps, the middle row shows the
 * selected option, and the rows above and below show its neighbours. The labels are frames of one
 * shared sprite, chosen from soundOnFrames or soundOffFrames by the current sound state. Up, down
 * and the top and bottom touch zones move the selection. Action 5 or the middle zone arms the
 * button, and releaseButton carries out the choice: option 0 toggles sound in place, 1 opens
 * LevelMenu and 2 opens MainMenuScreen. enter must run before render or input, since it builds the
 * layout, images and touch zones.
 */
package sk.minotra.arcade.screens;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.arcade.MainCanvas;
import sk.minotra.arcade.ResourceManager;
import sk.minotra.arcade.layout.ScreenLayout;
import sk.minotra.arcade.particles.Input;
import sk.minotra.ui.Rect;

public final class SelectorScreen implements Screen {
    /**
     * The two tables differ only in their first entry, so option 0's label shows the current sound
     * state; entries 1 and 2 are the same in both.
     */
    private static byte[] soundOnFrames = new byte[]{7, 9, 10};
    private static byte[] soundOffFrames = new byte[]{8, 9, 10};
    private MainCanvas canvas;
    private ScreenLayout layout;
    /**
     * Zone 0 is the top row (previous), zone 1 the middle highlight (press) and zone 2 the bottom
     * row (next).
     */
    private Rect[] touchZones = new Rect[3];
    private int selection;
    private int centerX;
    private int headerY;
    private int panelY;
    private int middleRowY;
    private int topRowY;
    private int bottomRowY;
    /**
     * Mirrors soundPlayer.isEnabled() at enter; option 0 flips it together with the player.
     */
    private boolean soundOn;
    /**
     * Shows the highlight behind the middle row and blocks key input until the button is released.
     */
    private boolean buttonPressed;
    /**
     * Must be true when releaseButton runs for the selected action to fire; dragging off the
     * middle zone clears it.
     */
    private boolean actionHeld;
    private Image background;
    private Image header;
    private Image topButton;
    private Image bottomButton;
    private Image highlight;
    private Image panel;
    private Sprite currentLabel;
    private Sprite previousLabel;
    private Sprite nextLabel;

    public SelectorScreen(MainCanvas canvas, int selectedIndex) {
        this.canvas = canvas;
        this.selection = selectedIndex;
    }

    @Override
    public void enter() {
        this.layout = new ScreenLayout();
        this.soundOn = false;
        if (MainCanvas.soundPlayer.isEnabled()) {
            this.soundOn = true;
        } else {
            this.soundOn = false;
        }
        ResourceManager.loadArchive(0);
        // Images and sprites are only read from ResourceManager here, never loaded, so they must
        // already be present.
        this.background = ResourceManager.images[70];
        if (this.layout.showShadow) {
            this.header = ResourceManager.images[71];
        }
        this.highlight = ResourceManager.images[74];
        this.topButton = ResourceManager.images[73];
        this.bottomButton = ResourceManager.images[73];
        this.panel = ResourceManager.images[72];
        // All three labels are the same sprite object, so each one is given its frame and position
        // and painted before the next.
        this.currentLabel = ResourceManager.sprites[14];
        this.previousLabel = ResourceManager.sprites[14];
        this.nextLabel = ResourceManager.sprites[14];
        this.buttonPressed = false;
        this.centerX = MainCanvas.screenWidth >> 1;
        this.bottomRowY = MainCanvas.screenHeight - (this.layout.iconSize + this.layout.variant);
        this.middleRowY = MainCanvas.screenHeight - (this.layout.buttonWidth + this.layout.variant);
        this.topRowY = MainCanvas.screenHeight - (this.layout.buttonHeight + this.layout.variant);
        this.panelY = MainCanvas.screenHeight - (this.panel.getHeight() + this.layout.variant);
        if (this.layout.showShadow) {
            // headerY is set, and the header drawn, only when layout.showShadow is true.
            this.headerY = MainCanvas.screenHeight - (this.panel.getHeight() + this.layout.variant + this.layout.fontSize);
        }
        this.touchZones[0] = new Rect(this.centerX - (this.topButton.getWidth() >> 1), this.topRowY - (this.topButton.getHeight() >> 1), this.topButton.getWidth(), this.topButton.getHeight());
        this.touchZones[1] = new Rect(this.centerX - (this.highlight.getWidth() >> 1), this.middleRowY - (this.highlight.getHeight() >> 1), this.highlight.getWidth(), this.highlight.getHeight());
        this.touchZones[2] = new Rect(this.centerX - (this.bottomButton.getWidth() >> 1), this.bottomRowY - (this.bottomButton.getHeight() >> 1), this.bottomButton.getWidth(), this.bottomButton.getHeight());
    }

    @Override
    public void exit() {
    }

    @Override
    public void pause() {
        if (MainCanvas.soundPlayer.isEnabled()) {
            MainCanvas.soundPlayer.stopAll();
        }
    }

    @Override
    public void resume() {
        if (MainCanvas.soundPlayer.isEnabled()) {
            MainCanvas.soundPlayer.play(0, -1);
        }
    }

    @Override
    public void update(long dt) {
    }

    @Override
    public void render(Graphics g) {
        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        for (int backgroundX = 0; backgroundX <= MainCanvas.screenWidth / this.background.getWidth(); backgroundX++) {
            for (int backgroundY = 0; backgroundY <= MainCanvas.screenHeight / this.background.getHeight(); backgroundY++) {
                g.drawImage(this.background, backgroundX * this.background.getWidth(), backgroundY * this.background.getHeight(), 20);
            }
        }
        if (this.layout.showShadow) {
            g.drawImage(this.header, this.centerX, this.headerY, 17);
        }
        g.drawImage(this.panel, this.centerX, this.panelY, 17);
        g.drawImage(this.topButton, this.centerX, this.topRowY, 3);
        if (this.buttonPressed) {
            g.drawImage(this.highlight, this.centerX, this.middleRowY, 3);
        }
        g.drawImage(this.bottomButton, this.centerX, this.bottomRowY, 3);
        // The rows show the previous, the selected and the next option
        int previousY = this.topRowY;
        // The previous row wraps: selection 0 shows option 2, and any other selection shows option
        // selection - 1.
        if (this.selection == 0) {
            if (this.soundOn) {
                this.previousLabel.setFrame(soundOnFrames[2]);
            } else {
                this.previousLabel.setFrame(soundOffFrames[2]);
            }
        } else if (this.soundOn) {
            this.previousLabel.setFrame(soundOnFrames[this.selection - 1]);
        } else {
            this.previousLabel.setFrame(soundOffFrames[this.selection - 1]);
        }
        this.previousLabel.setPosition(this.centerX - (this.previousLabel.getWidth() >> 1), previousY - (this.previousLabel.getHeight() >> 1));
        this.previousLabel.paint(g);
        int currentY = this.middleRowY;
        if (this.soundOn) {
            this.currentLabel.setFrame(soundOnFrames[this.selection]);
        } else {
            this.currentLabel.setFrame(soundOffFrames[this.selection]);
        }
        this.currentLabel.setPosition(this.centerX - (this.currentLabel.getWidth() >> 1), currentY - (this.currentLabel.getHeight() >> 1));
        this.currentLabel.paint(g);
        int nextY = this.bottomRowY;
        // The next row wraps the other way, with selection 2 showing option 0. So selection 2
        // shows option 1 above it and option 0 below it.
        if (this.selection == 2) {
            if (this.soundOn) {
                this.nextLabel.setFrame(soundOnFrames[0]);
            } else {
                this.nextLabel.setFrame(soundOffFrames[0]);
            }
        } else if (this.soundOn) {
            this.nextLabel.setFrame(soundOnFrames[this.selection + 1]);
        } else {
            this.nextLabel.setFrame(soundOffFrames[this.selection + 1]);
        }
        this.nextLabel.setPosition(this.centerX - (this.nextLabel.getWidth() >> 1), nextY - (this.nextLabel.getHeight() >> 1));
        this.nextLabel.paint(g);
    }

    @Override
    public void keyPressed(int keyCode) {
        // While the button is armed, keys can neither move the selection nor re-arm it.
        if (!MainCanvas.touched && !this.buttonPressed) {
            if (Input.isAction(1, keyCode)) {
                this.selectPrevious();
            }
            if (Input.isAction(2, keyCode)) {
                this.selectNext();
            }
            if (Input.isAction(5, keyCode)) {
                this.pressButton();
            }
        }
    }

    @Override
    public void keyReleased(int keyCode) {
        if (!MainCanvas.touched && Input.isAction(5, keyCode)) {
            // A key release always fires the selected action, even without a matching press.
            this.actionHeld = true;
            this.releaseButton();
        }
    }

    private final void selectPrevious() {
        this.selection--;
        // Wraps 0 back to 2; selectNext wraps 2 to 0 with the modulo.
        if (this.selection < 0) {
            this.selection = 2;
        }
        ((Canvas) this.canvas).repaint();
    }

    private final void selectNext() {
        this.selection = (this.selection + 1) % 3;
        ((Canvas) this.canvas).repaint();
    }

    @Override
    public void pointerPressed(int x, int y) {
        if (this.touchZones[0].contains(x, y)) {
            this.selectPrevious();
            return;
        }
        if (this.touchZones[1].contains(x, y)) {
            this.actionHeld = true;
            this.pressButton();
            return;
        }
        if (this.touchZones[2].contains(x, y)) {
            this.selectNext();
        }
    }

    @Override
    public void pointerDragged(int x, int y) {
        // Dragging off the middle zone cancels the press: with actionHeld false, releaseButton
        // only clears the highlight.
        if (!this.touchZones[1].contains(x, y)) {
            this.actionHeld = false;
            this.releaseButton();
        }
    }

    @Override
    public void pointerReleased(int x, int y) {
        // Fires only when released on the middle zone with the press still armed.
        if (this.touchZones[1].contains(x, y) && this.buttonPressed && this.actionHeld) {
            this.releaseButton();
        }
    }

    private final void pressButton() {
        this.buttonPressed = true;
        ((Canvas) this.canvas).repaint();
    }

    private final void releaseButton() {
        this.buttonPressed = false;
        ((Canvas) this.canvas).repaint();
        ((Canvas) this.canvas).serviceRepaints();
        if (this.actionHeld) {
            this.actionHeld = false;
            switch (this.selection) {
                case 0: {
                    // Option 0 stays on this screen; the final repaint redraws its label from the
                    // other frame table.
                    if (!this.soundOn) {
                        this.soundOn = true;
                        MainCanvas.soundPlayer.setEnabled(true);
                        MainCanvas.soundPlayer.play(0, -1);
                        break;
                    }
                    this.soundOn = false;
                    MainCanvas.soundPlayer.setEnabled(false);
                    MainCanvas.soundPlayer.stopAll();
                    break;
                }
                case 1: {
                    this.canvas.setScreen(new LevelMenu(this.canvas));
                    break;
                }
                case 2: {
                    this.canvas.setScreen(new MainMenuScreen(this.canvas, 4, false));
                    break;
                }
            }
            ((Canvas) this.canvas).repaint();
        }
    }
}
