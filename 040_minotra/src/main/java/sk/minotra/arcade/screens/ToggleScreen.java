/*
 * A two-option choice screen under a fixed title: the middle row shows the selected option and the
 * bottom row shows the other one. Both rows are frames of one shared sprite taken from
 * optionFrames. The selection starts at 1 on every enter. Up, down or a touch on the bottom row
 * swaps the options. Action 5 or a touch on the middle row arms the button, and releaseButton acts
 * on release: option 0 calls GameApp.quit, option 1 opens MainMenuScreen. enter must run first, as
 * it builds the layout and touch zones.
 */
package sk.minotra.arcade.screens;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.arcade.GameApp;
import sk.minotra.arcade.MainCanvas;
import sk.minotra.arcade.ResourceManager;
import sk.minotra.arcade.layout.ScreenLayout;
import sk.minotra.arcade.particles.Input;
import sk.minotra.ui.Rect;

public final class ToggleScreen implements Screen {
    /**
     * Entries 0 and 1 are the label frames of options 0 and 1.
     */
    private static byte[] optionFrames = new byte[]{12, 13};
    private MainCanvas canvas;
    private ScreenLayout layout;
    /**
     * Zone 0 is the middle row, which arms the button, and zone 1 is the bottom row, which swaps
     * the selection.
     */
    private Rect[] touchZones = new Rect[2];
    private int selection;
    private int centerX;
    private int headerY;
    private int panelY;
    private int middleRowY;
    private int titleY;
    private int bottomRowY;
    private boolean actionHeld;
    /**
     * Shows the highlight and blocks keys until releaseButton clears it.
     */
    private boolean buttonPressed;
    /**
     * True only for the span of enter; keyPressed ignores keys while it is set.
     */
    private boolean initializing;
    private Image background;
    private Image header;
    private Image buttonImage;
    private Image highlight;
    private Image panel;
    private Sprite titleSprite;
    private Sprite otherLabel;
    private Sprite selectedLabel;

    public ToggleScreen(MainCanvas canvas) {
        this.canvas = canvas;
    }

    @Override
    public void enter() {
        this.initializing = true;
        this.layout = new ScreenLayout();
        ResourceManager.loadArchive(0);
        // Images and sprites are only read from ResourceManager here, so they must already be
        // loaded.
        this.background = ResourceManager.images[70];
        if (this.layout.showShadow) {
            this.header = ResourceManager.images[71];
        }
        this.highlight = ResourceManager.images[74];
        this.buttonImage = ResourceManager.images[73];
        this.panel = ResourceManager.images[72];
        this.titleSprite = ResourceManager.sprites[15];
        this.otherLabel = ResourceManager.sprites[14];
        // Both labels are the same sprite object, painted one after the other with their own frame
        // and position.
        this.selectedLabel = ResourceManager.sprites[14];
        // Each enter starts on option 1, so option 1 is what an immediate confirm picks.
        this.selection = 1;
        this.buttonPressed = false;
        this.centerX = MainCanvas.screenWidth >> 1;
        this.bottomRowY = MainCanvas.screenHeight - (this.layout.iconSize + this.layout.variant);
        this.middleRowY = MainCanvas.screenHeight - (this.layout.buttonWidth + this.layout.variant);
        this.titleY = MainCanvas.screenHeight - (this.layout.buttonHeight + this.layout.variant);
        this.panelY = MainCanvas.screenHeight - (this.panel.getHeight() + this.layout.variant);
        if (this.layout.showShadow) {
            this.headerY = MainCanvas.screenHeight - (this.panel.getHeight() + this.layout.variant + this.layout.fontSize);
        }
        this.touchZones[0] = new Rect(this.centerX - (this.highlight.getWidth() >> 1), this.middleRowY - (this.highlight.getHeight() >> 1), this.highlight.getWidth(), this.highlight.getHeight());
        this.touchZones[1] = new Rect(this.centerX - (this.buttonImage.getWidth() >> 1), this.bottomRowY - (this.buttonImage.getHeight() >> 1), this.buttonImage.getWidth(), this.buttonImage.getHeight());
        this.initializing = false;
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
        if (this.buttonPressed) {
            g.drawImage(this.highlight, this.centerX, this.middleRowY, 3);
        }
        g.drawImage(this.buttonImage, this.centerX, this.bottomRowY, 3);
        int y = this.titleY;
        // The frame is set on every render because this is the same sprites[15] object that
        // ScrollScreen sets to frame 0.
        this.titleSprite.setFrame(4);
        Sprite optionsTitle = this.titleSprite;
        int x = this.centerX;
        int width = this.titleSprite.getWidth();
        optionsTitle.setPosition(x - (width >> 1), y - (this.titleSprite.getHeight() >> 1));
        this.titleSprite.paint(g);
        int selectedY = this.middleRowY;
        this.selectedLabel.setFrame(optionFrames[this.selection]);
        this.selectedLabel.setPosition(this.centerX - (this.selectedLabel.getWidth() >> 1), selectedY - (this.selectedLabel.getHeight() >> 1));
        this.selectedLabel.paint(g);
        // The bottom row shows the option that is not selected
        if (this.selection == 1) {
            this.otherLabel.setFrame(optionFrames[0]);
        } else {
            this.otherLabel.setFrame(optionFrames[this.selection + 1]);
        }
        this.otherLabel.setPosition(this.centerX - (this.otherLabel.getWidth() >> 1), this.bottomRowY - (this.otherLabel.getHeight() >> 1));
        this.otherLabel.paint(g);
    }

    @Override
    public void keyPressed(int keyCode) {
        if (!MainCanvas.touched && !this.initializing && !this.buttonPressed) {
            // Either direction key swaps the two options.
            if (Input.isAction(1, keyCode) || Input.isAction(2, keyCode)) {
                this.toggleSelection();
            }
            if (Input.isAction(5, keyCode)) {
                this.pressButton();
            }
        }
    }

    @Override
    public void keyReleased(int keyCode) {
        if (!MainCanvas.touched && Input.isAction(5, keyCode)) {
            // Any release of action 5 outside touch use fires the selection, even without a
            // matching press.
            this.actionHeld = true;
            this.releaseButton();
        }
    }

    private final void toggleSelection() {
        // Alternates between 0 and 1.
        this.selection = (this.selection + 1) % 2;
        ((Canvas) this.canvas).repaint();
    }

    @Override
    public void pointerPressed(int x, int y) {
        if (this.touchZones[0].contains(x, y)) {
            this.actionHeld = true;
            this.pressButton();
            return;
        }
        if (this.touchZones[1].contains(x, y)) {
            this.toggleSelection();
        }
    }

    @Override
    public void pointerDragged(int x, int y) {
        // Dragging off the middle row cancels the press; releaseButton then only clears the
        // highlight.
        if (!this.touchZones[0].contains(x, y)) {
            this.actionHeld = false;
            this.releaseButton();
        }
    }

    @Override
    public void pointerReleased(int x, int y) {
        // Acts only when released on the middle row with the press still armed.
        if (this.touchZones[0].contains(x, y) && this.buttonPressed && this.actionHeld) {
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
                    GameApp.quit();
                    ResourceManager.unloadImages(new byte[]{});
                    ResourceManager.unloadImages(new byte[]{});
                    ResourceManager.unloadImages(new byte[]{});
                    ResourceManager.unloadSprites(new byte[]{});
                    break;
                }
                case 1: {
                    this.canvas.setScreen(new MainMenuScreen(this.canvas, 6, false));
                    break;
                }
            }
            ((Canvas) this.canvas).repaint();
        }
    }
}
