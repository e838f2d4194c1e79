/*
 * Shows two pages of scrolling text over a tiled background, framed by a tile grid, a title sprite
 * and a single button. enter must run first. On a first run it loads resources, and on every run
 * it derives all positions from the screen size and the tile sprite, builds the three touch zones
 * and fills the shared static textLabel with archive 0 text 8. update moves scrollOffset while a
 * scroll key or a touch arrow is held, and render draws the text at that offset. Button presses,
 * by key or by touch, go through confirm, which swaps in text 9 on the first call and opens a
 * LevelIntroScreen on the second.
 */
package sk.minotra.arcade.screens;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.arcade.MainCanvas;
import sk.minotra.arcade.ResourceManager;
import sk.minotra.arcade.grid.TileGrid;
import sk.minotra.arcade.layout.ScreenLayout;
import sk.minotra.arcade.particles.Input;
import sk.minotra.ui.Rect;
import sk.minotra.text.TextBox;

public final class ScrollScreen implements Screen {
    private static TextBox textLabel;
    private Image background;
    private Image buttonImage;
    private Image buttonUnderlay;
    private Sprite titleSprite;
    private Sprite tileSprite;
    private Sprite arrowSprite;
    private Sprite labelSprite;
    private MainCanvas canvas;
    private ScreenLayout layout;
    private TileGrid grid;
    private Rect textArea;
    /**
     * Zone 0 is the up arrow, zone 1 the down arrow and zone 2 the button; all three are built in
     * enter.
     */
    private Rect[] touchZones = new Rect[3];
    private int episode;
    private int world;
    private int stage;
    private int gridColumns;
    private int gridRows;
    private int titleY;
    private int arrowX;
    private int upArrowY;
    private int centerX;
    private int buttonY;
    private int downArrowY;
    /**
     * Pixels of text hidden above the text area; update keeps it between 0 and the text height
     * minus the area height.
     */
    private int scrollOffset;
    /**
     * 0 while text 8 is shown, 1 after the first confirm has swapped in text 9.
     */
    private int page;
    private boolean firstRun;

    /**
     * True only for the span of enter; keyPressed ignores keys while it is set.
     */
    private boolean initializing;
    /**
     * Set by a key press or a touch on the button and cleared by confirm; keyPressed ignores
     * further keys while it is set.
     */
    private boolean firePressed;
    /**
     * Must be true when confirm runs for the page change or the screen switch to happen; dragging
     * off the button clears it.
     */
    private boolean actionHeld;
    /**
     * Both arrow flags start false, so no arrow is drawn until the first scroll step sets them.
     */
    private boolean upArrowVisible;
    private boolean downArrowVisible;
    /**
     * Touch equivalents of holding a scroll key, set by pointerPressed on an arrow zone and
     * cleared on release or by dragging away.
     */
    private boolean scrollUpHeld;
    private boolean scrollDownHeld;
    private boolean dirty;

    public ScrollScreen(MainCanvas canvas, int episode, int world, int stage, boolean firstRun) {
        this.canvas = canvas;
        this.episode = episode;
        this.world = world;
        this.stage = stage;
        this.firstRun = firstRun;
    }

    @Override
    public void enter() {
        initializing = true;
        this.layout = new ScreenLayout();
        this.grid = new TileGrid();
        ResourceManager.loadArchive(0);
        ResourceManager.loadFont(this.layout.columnCount);
        // Images and sprites are loaded only on a first run; otherwise the entries indexed below
        // must already be in ResourceManager.
        if (this.firstRun) {
            ResourceManager.loadImages(new byte[]{70, 71, 72});
            ResourceManager.loadImages(new byte[]{73, 74, 75});
            ResourceManager.loadImages(new byte[]{76});
            ResourceManager.loadSprites(new byte[]{1, 14, 15, 16, 17, 18, 22});
        }
        if (MainCanvas.soundPlayer.isEnabled()) {
            MainCanvas.soundPlayer.play(0, -1);
        }
        this.background = ResourceManager.images[70];
        this.buttonImage = ResourceManager.images[73];
        this.buttonUnderlay = ResourceManager.images[75];
        this.tileSprite = ResourceManager.sprites[1];
        this.arrowSprite = ResourceManager.sprites[17];
        this.titleSprite = ResourceManager.sprites[15];
        this.titleSprite.setFrame(0);
        this.labelSprite = ResourceManager.sprites[14];
        this.labelSprite.setFrame(12);
        this.page = 0;
        this.scrollUpHeld = false;
        this.scrollDownHeld = false;
        this.centerX = MainCanvas.screenWidth >> 1;
        this.buttonY = MainCanvas.screenHeight - (this.layout.iconSize + this.layout.variant);
        // One tile width is left as margin: with a 240-pixel screen and 16-pixel tiles, (240 - 16)
        // / 16 gives 14 columns, which is 224 pixels of grid.
        this.gridColumns = (MainCanvas.screenWidth - this.tileSprite.getWidth()) / this.tileSprite.getWidth();
        // Landscape fits as many whole rows as sit above buttonY, and portrait fits one row fewer.
        if (!MainCanvas.isPortrait) {
            this.gridRows = this.buttonY / this.tileSprite.getHeight();
        } else {
            this.gridRows = (this.buttonY - this.tileSprite.getHeight()) / this.tileSprite.getHeight();
        }
        // The title sits a quarter tile below the grid's top edge, which is the gridY computed
        // below.
        this.titleY = this.buttonY - this.gridRows * this.tileSprite.getHeight() + (this.tileSprite.getHeight() >> 2);
        // The shift binds looser than the subtraction, so this is half the leftover width: (240 -
        // 224) >> 1 = 8 in the example above. gridY places the grid's bottom edge on buttonY.
        int gridX = MainCanvas.screenWidth - this.gridColumns * this.tileSprite.getWidth() >> 1;
        int gridY = this.buttonY - this.gridRows * this.tileSprite.getHeight();
        this.grid.setup(gridX, gridY, this.gridColumns, this.gridRows, this.tileSprite);
        // The text area runs from a quarter tile under the title to a quarter tile above the top
        // of the button underlay. It is inset half a tile inside the grid on both sides, so the
        // width mirrors startX.
        int startY = this.titleY + this.titleSprite.getHeight() + (this.tileSprite.getHeight() >> 2);
        int endY = this.buttonY - (this.buttonUnderlay.getHeight() >> 1) - (this.tileSprite.getHeight() >> 2);
        int startX = (MainCanvas.screenWidth - this.gridColumns * this.tileSprite.getWidth() >> 1) + (this.tileSprite.getWidth() >> 1);
        int width = MainCanvas.screenWidth - (startX << 1);
        this.textArea = new Rect(startX, startY, width, endY - startY);
        // The arrows sit at the right, inset by the grid margin plus one tile plus their own
        // width.
        this.arrowX = MainCanvas.screenWidth - ((MainCanvas.screenWidth - this.gridColumns * this.tileSprite.getWidth() >> 1) + this.tileSprite.getWidth() + this.arrowSprite.getWidth());
        this.upArrowY = startY - this.arrowSprite.getHeight() - (this.tileSprite.getHeight() >> 2);
        this.downArrowY = endY + (this.tileSprite.getHeight() >> 2);
        // Arrow zones grow the sprite by a quarter of its size on each side, so a 16-pixel arrow
        // gets a 24-pixel zone starting 4 pixels before it.
        this.touchZones[0] = new Rect(this.arrowX - (this.arrowSprite.getWidth() >> 2), this.upArrowY - (this.arrowSprite.getHeight() >> 2), this.arrowSprite.getWidth() + (this.arrowSprite.getWidth() >> 1), this.arrowSprite.getHeight() + (this.arrowSprite.getHeight() >> 1));
        this.touchZones[1] = new Rect(this.arrowX - (this.arrowSprite.getWidth() >> 2), this.downArrowY - (this.arrowSprite.getHeight() >> 2), this.arrowSprite.getWidth() + (this.arrowSprite.getWidth() >> 1), this.arrowSprite.getHeight() + (this.arrowSprite.getHeight() >> 1));
        // The button zone matches the button image centred on centerX and buttonY.
        this.touchZones[2] = new Rect(this.centerX - (this.buttonImage.getWidth() >> 1), this.buttonY - (this.buttonImage.getHeight() >> 1), this.buttonImage.getWidth(), this.buttonImage.getHeight());
        this.scrollOffset = 0;
        textLabel = new TextBox(ResourceManager.fonts[this.layout.columnCount]);
        // The text is upper-cased and wrapped to the text area width. Its wrapped height decides,
        // in update and render, whether scrolling and arrows apply.
        textLabel.setText(ResourceManager.archives[0].getText(8).toUpperCase(), this.textArea.width);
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
        // Scrolling is only possible when the text is taller than its area
        if (textLabel.getHeight() > this.textArea.height) {
            // dirty is reset on each tick, so a repaint is requested only when a step moved or
            // clamped the offset.
            this.dirty = false;
            if (Input.isHeld(1)) {
                // Each held tick moves by half the font height; a key and a touch arrow held
                // together apply two steps in one tick.
                this.scrollOffset -= ResourceManager.fonts[this.layout.columnCount].getHeight() >> 1;
                if (this.scrollOffset < 0) {
                    this.scrollOffset = 0;
                    this.upArrowVisible = false;
                    this.downArrowVisible = true;
                } else {
                    this.upArrowVisible = true;
                    this.downArrowVisible = true;
                }
                this.dirty = true;
            } else if (Input.isHeld(2)) {
                // With text 200 pixels high in a 120-pixel area the limit is 80. With 6-pixel
                // steps the offset goes 0, 6, ..., 78, then 84 is clamped to 80 and the down arrow
                // is hidden.
                int scrollMax = Math.max(0, textLabel.getHeight() - this.textArea.height);
                this.scrollOffset += ResourceManager.fonts[this.layout.columnCount].getHeight() >> 1;
                if (this.scrollOffset > scrollMax) {
                    this.scrollOffset = scrollMax;
                    this.upArrowVisible = true;
                    this.downArrowVisible = false;
                } else {
                    this.upArrowVisible = true;
                    this.downArrowVisible = true;
                }
                this.dirty = true;
            }
            if (this.scrollUpHeld) {
                this.scrollOffset -= ResourceManager.fonts[this.layout.columnCount].getHeight() >> 1;
                if (this.scrollOffset < 0) {
                    this.scrollOffset = 0;
                    this.upArrowVisible = false;
                    this.downArrowVisible = true;
                } else {
                    this.upArrowVisible = true;
                    this.downArrowVisible = true;
                }
                this.dirty = true;
            }
            if (this.scrollDownHeld) {
                int scrollMax = Math.max(0, textLabel.getHeight() - this.textArea.height);
                this.scrollOffset += ResourceManager.fonts[this.layout.columnCount].getHeight() >> 1;
                if (this.scrollOffset > scrollMax) {
                    this.scrollOffset = scrollMax;
                    this.upArrowVisible = true;
                    this.downArrowVisible = false;
                } else {
                    this.upArrowVisible = true;
                    this.downArrowVisible = true;
                }
                this.dirty = true;
            }
            if (this.dirty) {
                ((Canvas) this.canvas).repaint();
            }
        }
    }

    @Override
    public void render(Graphics g) {
        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        // The inclusive bound adds one extra tile per axis to cover the remainder, so a 240-wide
        // screen with 64-pixel tiles draws at x 0, 64, 128 and 192. Anchor 20 is TOP|LEFT.
        for (int backgroundX = 0; backgroundX <= MainCanvas.screenWidth / this.background.getWidth(); backgroundX++) {
            for (int backgroundY = 0; backgroundY <= MainCanvas.screenHeight / this.background.getHeight(); backgroundY++) {
                g.drawImage(this.background, backgroundX * this.background.getWidth(), backgroundY * this.background.getHeight(), 20);
            }
        }
        this.grid.paint(g);
        // Anchor 3 centres each image on its point; the underlay is shifted down by layout.scale
        // so it shows beneath the button.
        g.drawImage(this.buttonUnderlay, this.centerX, this.buttonY + this.layout.scale, 3);
        g.drawImage(this.buttonImage, this.centerX, this.buttonY, 3);
        this.titleSprite.setPosition(this.centerX - (this.titleSprite.getWidth() >> 1), this.titleY);
        this.titleSprite.paint(g);
        // labelSprite keeps the frame 12 set in enter and is centred on the button.
        this.labelSprite.setPosition(this.centerX - (this.labelSprite.getWidth() >> 1), this.buttonY - (this.labelSprite.getHeight() >> 1));
        this.labelSprite.paint(g);
        textLabel.draw(g, this.textArea, this.scrollOffset, 17);
        if (textLabel.getHeight() > this.textArea.height) {
            if (this.upArrowVisible) {
                // One sprite draws both arrows, so its frame and transform are reset before each
                // paint. Transform 3 is Sprite.TRANS_ROT180, which turns the down arrow into the
                // up arrow, and 0 restores it.
                this.arrowSprite.setFrame(0);
                this.arrowSprite.setTransform(3);
                this.arrowSprite.setPosition(this.arrowX, this.upArrowY);
                this.arrowSprite.paint(g);
            }
            if (this.downArrowVisible) {
                this.arrowSprite.setFrame(0);
                this.arrowSprite.setTransform(0);
                this.arrowSprite.setPosition(this.arrowX, this.downArrowY);
                this.arrowSprite.paint(g);
            }
        }
    }

    @Override
    public void keyPressed(int keyCode) {
        // Keys are ignored during touch use, during enter and while a press is already pending;
        // scrolling by key is handled by update polling Input.isHeld.
        if (!MainCanvas.touched && !this.initializing && !this.firePressed) {
            if (Input.isAction(5, keyCode)) {
                // The button acts on key release, not on press.
                this.firePressed = true;
                return;
            }
            if (!Input.isAction(1, keyCode)) {
                Input.isAction(2, keyCode);
            }
        }
    }

    @Override
    public void keyReleased(int keyCode) {
        if (!MainCanvas.touched && Input.isAction(5, keyCode)) {
            // A release only counts if its press was registered, so a key pressed during enter and
            // released later only clears firePressed in confirm.
            this.actionHeld = this.firePressed;
            this.confirm();
        }
    }

    @Override
    public void pointerPressed(int x, int y) {
        // The button zone is tested first, and it arms both flags so that a release inside it
        // confirms.
        if (this.touchZones[2].contains(x, y)) {
            this.actionHeld = true;
            this.firePressed = true;
            return;
        }
        // Each arrow zone sets its own scroll flag and clears the other, so only one direction is
        // held at a time.
        if (this.touchZones[0].contains(x, y)) {
            this.scrollUpHeld = true;
            this.scrollDownHeld = false;
        } else if (this.touchZones[1].contains(x, y)) {
            this.scrollUpHeld = false;
            this.scrollDownHeld = true;
        }
    }

    @Override
    public void pointerDragged(int x, int y) {
        // Dragging onto the button stops scrolling but keeps any pending press armed.
        if (this.touchZones[2].contains(x, y)) {
            this.scrollUpHeld = false;
            this.scrollDownHeld = false;
        } else if (this.touchZones[0].contains(x, y)) {
            // Entering an arrow zone cancels a pending button press, because confirm with
            // actionHeld false only clears firePressed. It also drops the opposite scroll flag
            // without setting this arrow's flag.
            this.scrollDownHeld = false;
            this.actionHeld = false;
            this.confirm();
        } else if (this.touchZones[1].contains(x, y)) {
            this.scrollUpHeld = false;
            this.actionHeld = false;
            this.confirm();
        } else {
            // Outside every zone, both the button press and the scrolling are cancelled.
            this.actionHeld = false;
            this.confirm();
            this.scrollUpHeld = false;
            this.scrollDownHeld = false;
        }
    }

    @Override
    public void pointerReleased(int x, int y) {
        if (this.touchZones[2].contains(x, y)) {
            // Confirms only if the press started on the button and no drag cancelled it; scrolling
            // stops on any release.
            if (this.firePressed && this.actionHeld) {
                this.confirm();
            }
        }
        this.scrollUpHeld = false;
        this.scrollDownHeld = false;
    }

    private final void confirm() {
        // firePressed is cleared first on every call, so even a cancelled press re-enables
        // keyPressed.
        this.firePressed = false;
        if (this.actionHeld) {
            // The first confirmation shows the second text page, the next one starts the level
            if (this.page == 0) {
                textLabel.setText(ResourceManager.archives[0].getText(9).toUpperCase(), this.textArea.width);
                // The new text starts at the top; the arrow flags keep their old values until the
                // next scroll step.
                this.scrollOffset = 0;
                this.page = 1;
            } else {
                this.canvas.setScreen(new LevelIntroScreen(this.canvas, this.episode, this.world, this.stage, false, true));
            }
            ((Canvas) this.canvas).repaint();
        }
    }
}
