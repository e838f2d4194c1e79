/*
 * Runs a two-button main menu screen. load lays out a title, two stacked buttons and a corner
 * area, reads saved score records to decide whether the second button can be used, and attaches a
 * Mover to each area. Keys and taps change the selected button and choose an action through
 * setPendingAction, which sets a state and the needsRedraw flag. update turns that flag into start
 * or stop animations on the Movers and steps them each frame, and only when every Mover is idle
 * does it switch the host to the chosen screen. paint2 draws everything from the shared Rect
 * areas, and a static helper draws nine-frame bordered boxes.
 */
package sk.minotra.screen;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.GameView;
import sk.minotra.Mover;
import sk.minotra.ResourceManager;
import sk.minotra.StoreRegistry;
import sk.minotra.game.KeyInput;
import sk.minotra.game.Rect;
import sk.minotra.score.ScoreRecord;
import sk.minotra.text.TextBox;

public final class MenuScreen3 implements Screen {
    private GameView host;
    private int screenWidth;
    private int screenHeight;
    /**
     * Index of the button that keys act on; keyPressed and pointerPressed copy it into
     * focusedButton, which paint2 reads to pick the highlighted button.
     */
    private int selectedButton;
    private int focusedButton;
    private int margin;
    /**
     * Countdown of update calls before GameView.resumed is checked; it starts at 10 and is reset
     * to 10 after a resume is handled.
     */
    private int idleTicks;
    /**
     * 1 between pause and resume; while it is set, checkMusic does not start music.
     */
    private int pauseRequested;
    /**
     * 0 means at rest, stateIdle means the entry animation is running, and stateAction means the
     * exit animation is running before pendingAction is carried out.
     */
    private int state;
    private int stateIdle;
    private int stateAction;
    /**
     * -1 for no action, otherwise 0, 1 or 2, matching the three screens update can switch to.
     */
    private int pendingAction;
    private int itemCount;
    private int filledCount;
    private boolean needsRedraw;
    /**
     * Starts true, and load can change it only when slot 59 was filled from a record; while it is
     * true the second button is drawn with frame 0 and cannot be activated.
     */
    private boolean firstRun;
    /**
     * Reset to true at the start of every update; keyPressed and pointerPressed ignore input while
     * it is false.
     */
    private boolean inputEnabled;
    private String[] labels;
    private Rect[] buttonAreas;
    private Rect titleArea;
    private Image background;
    private Image titleImage;
    private Sprite playSprite;
    private Sprite cursorSprite;
    private TextBox textRenderer;
    /**
     * Movers for the title, both buttons and the corner area go in slots 0 to 3; the other slots
     * stay null and update skips them.
     */
    private Mover[] buttons;

    public MenuScreen3(GameView gameView) {
        this.screenWidth = 0;
        this.screenHeight = 0;
        this.margin = 5;
        this.idleTicks = 10;
        this.pauseRequested = 0;
        this.state = 0;
        this.stateIdle = 1;
        this.stateAction = 2;
        this.pendingAction = -1;
        this.itemCount = 0;
        this.filledCount = 0;
        this.needsRedraw = false;
        this.firstRun = true;
        this.inputEnabled = true;
        // One slot per score record, so at most 60 records are read, and the last slot decides
        // firstRun.
        this.labels = new String[60];
        this.buttonAreas = new Rect[5];
        this.buttons = new Mover[7];
        // Each new menu resets the shared level selection in GameView to zero.
        GameView.levelColumn = 0;
        GameView.levelRow = 0;
        GameView.levelPack = 0;
        GameView.selectedLevel = 0;
        this.host = gameView;
        this.selectedButton = 0;
        this.focusedButton = this.selectedButton;
        // The size is read from the host canvas once, so the layout in load uses the size at
        // construction time.
        this.screenWidth = ((Canvas)this.host).getWidth();
        this.screenHeight = ((Canvas)this.host).getHeight();
    }

    public final void load() {
        // Images and sprites are loaded here and released with the same id lists in unload.
        ResourceManager.loadImages(new int[]{2, 4});
        ResourceManager.loadSprites(new int[]{2, 0, 7});
        ResourceManager.loadFont(0);
        this.background = ResourceManager.images[2];
        this.titleImage = ResourceManager.images[4];
        this.playSprite = ResourceManager.sprites[7];
        this.cursorSprite = ResourceManager.sprites[0];
        this.textRenderer = new TextBox(ResourceManager.fonts[0]);

        int buttonHeight = ((Layer)ResourceManager.sprites[2]).getHeight();
        ((Layer)ResourceManager.sprites[2]).getWidth();
        ((Layer)this.cursorSprite).getHeight();
        // With screen height 320 and title width 100, freeHeight is 120 and titleSpace is
        // 320-120-100 = 100, which equals the title width, so the title top is 50 and its left is
        // the screen centre.
        int freeHeight = this.screenHeight - (this.titleImage.getWidth() << 1);
        int titleSpace = this.screenHeight - freeHeight - this.titleImage.getWidth();
        this.titleArea = new Rect(this.screenWidth >> 1, titleSpace >> 1, this.titleImage.getWidth(), this.titleImage.getHeight());
        // Subtraction binds before the shift, so the whole difference is divided by 8: 320-100-60
        // with a 60-wide button sprite gives 160>>3 = 20.
        int spacing = this.screenHeight - this.titleImage.getWidth() - ((Layer)ResourceManager.sprites[2]).getWidth() >> 3;
        // The first button starts below title height plus one button height plus two spacings; the
        // second sits one button height plus one spacing lower.
        int firstButtonTop = this.titleImage.getHeight() + buttonHeight + (spacing << 1);
        this.buttonAreas[0] = new Rect(0, firstButtonTop, ((Canvas)this.host).getWidth(), buttonHeight);
        this.buttonAreas[1] = new Rect(0, firstButtonTop + (buttonHeight + spacing), ((Canvas)this.host).getWidth(), buttonHeight);
        // Area 3 is a square twice the cursor sprite size in the bottom-right corner, sized from
        // GameView's static screen size; pointerReleased turns taps in it into key code -7.
        this.buttonAreas[3] = new Rect(GameView.screenWidth - (((Layer)this.cursorSprite).getWidth() << 1), GameView.screenHeight - (((Layer)this.cursorSprite).getHeight() << 1), ((Layer)this.cursorSprite).getWidth() << 1, ((Layer)this.cursorSprite).getHeight() << 1);
        ((Layer)ResourceManager.sprites[2]).getHeight();
        ((Layer)ResourceManager.sprites[2]).getHeight();

        this.textRenderer.setText("PLAY", this.buttonAreas[0].width);
        this.textRenderer = new TextBox(ResourceManager.fonts[0]);
        this.textRenderer.setText(ResourceManager.dataFiles[0].getText(70), this.buttonAreas[0].width);
        // Each Mover receives the same Rect instance that paint2 draws into and the pointer hit
        // tests read.
        this.buttons[0] = new Mover(this.host, this.titleArea, this.screenWidth, this.screenHeight);
        this.buttons[1] = new Mover(this.host, this.buttonAreas[0], this.screenWidth, this.screenHeight);
        this.buttons[2] = new Mover(this.host, this.buttonAreas[1], this.screenWidth, this.screenHeight);
        this.buttons[3] = new Mover(this.host, this.buttonAreas[3], this.screenWidth, this.screenHeight);
        this.buttons[0].startMove(2);
        this.buttons[1].startMove(1);
        this.buttons[2].startMove(0);
        this.buttons[3].startMove(1);
        // -1 puts the screen in the idle state with needsRedraw set, so the first update starts
        // the entry animation again.
        this.setPendingAction(-1);
        // Score store 0 is created on first use if it does not exist yet.
        StoreRegistry.openStore(0);
        if (!StoreRegistry.stores[0].exists()) {
            StoreRegistry.stores[0].create();
        }

        Vector vector;
        // A null result leaves itemCount at 0, so every slot becomes null and firstRun stays true.
        if ((vector = StoreRegistry.scoreSerializer.loadRecords(0)) != null) {
            this.itemCount = vector.size();
        }

        ScoreRecord scoreRecord = null;
        int index = 0;

        while(true) {
            if (index >= 60) {
                // the second button stays disabled until the last slot holds a score
                if (this.labels[this.labels.length - 1] != null) {
                    // scoreRecord here is the record read for slot 59, since this branch runs only
                    // when that slot was filled.
                    this.labels[this.labels.length - 1] = Integer.toString(scoreRecord.score);
                    if (this.labels[this.labels.length - 1].equals("")) {
                        this.firstRun = true;
                    } else {
                        this.firstRun = false;
                    }
                }

                return;
            }

            // Records beyond 60 are ignored, and slots past the record count are cleared to null.
            if (index < this.itemCount) {
                scoreRecord = (ScoreRecord)vector.elementAt(index);
                this.labels[index] = Integer.toString(scoreRecord.score);
                ++this.filledCount;
            } else {
                this.labels[index] = null;
            }

            ++index;
        }
    }

    /**
     * Drops the resources taken in load; the layout Rects, Movers and labels are kept.
     */
    public final void unload() {
        ResourceManager.releaseImages(new int[]{2, 4});
        ResourceManager.releaseSprites(new int[]{2, 0, 7});
        ResourceManager.releaseMainFont();
        this.background = null;
        this.titleImage = null;
        this.playSprite = null;
        this.cursorSprite = null;
        this.textRenderer = null;
    }

    /**
     * Stops all audio through the host's manager and sets the flag that checkMusic and resume
     * test.
     */
    public final void pause() {
        this.host.getManager().stopAll();
        this.pauseRequested = 1;
    }

    public final void checkMusic() {
        // Starts track 0 only when audio is enabled, the screen is not paused and track 0 is not
        // already playing, so repeated calls do not restart it.
        if (this.pauseRequested == 0 && this.host.getManager().isEnabled() && !this.host.getManager().isPlaying(0)) {
            this.host.getManager().play(0, -1);
        }

    }

    public final void update(long milliseconds) {
        // While GameView.menuState is 0, a resume is handled at most once every 11 calls: the
        // countdown runs from 10 to 0, then the flag is cleared, track 0 is restarted if silent,
        // and the countdown goes back to 10.
        if (GameView.menuState == 0) {
            if (this.idleTicks > 0) {
                --this.idleTicks;
            } else if (GameView.resumed == 1) {
                GameView.resumed = 0;
                if (!this.host.getManager().isPlaying(0)) {
                    this.host.getManager().play(0, -1);
                }

                this.idleTicks = 10;
            }
        }

        int updated = 0;
        this.inputEnabled = true;
        // needsRedraw is consumed once after each setPendingAction: the idle state starts the
        // entry movement and the action state starts the exit movement.
        if (this.needsRedraw) {
            if (this.state == this.stateIdle) {
                this.buttons[0].startMove(2);
                this.buttons[1].startMove(1);
                this.buttons[2].startMove(0);
                this.buttons[3].startMove(1);
                this.needsRedraw = false;
            } else if (this.state == this.stateAction) {
                this.buttons[0].stopMove(2);
                this.buttons[1].stopMove(1);
                this.buttons[2].stopMove(0);
                this.buttons[3].stopMove(1);
                this.needsRedraw = false;
            } else if (this.state == 0) {
                this.needsRedraw = false;
            }
        }

        // Each non-idle Mover advances one step and requests a repaint; updated records that an
        // animation is still running.
        for (int i = 0; i < this.buttons.length; ++i) {
            if (this.buttons[i] != null && !this.buttons[i].isIdle()) {
                this.buttons[i].step();
                ((Canvas)this.host).repaint();
                updated = 1;
            }
        }

        // once all animations have finished, carry out the pending action
        if (updated == 0) {
            // The screen switch waits until the exit movement has finished on every Mover.
            if (this.state == this.stateAction) {
                switch (this.pendingAction) {
                case 0:
                    this.host.setScreen(new LevelSelectScreen(this.host));
                    break;
                case 1:
                    this.host.setScreen(new LevelSelectScene(this.host));
                    break;
                case 2:
                    this.host.setScreen(new MenuScreen2(this.host, 0));
                }

                this.needsRedraw = true;
            } else if (this.state == this.stateIdle) {
                // The entry animation is done, so the menu is now at rest and no longer in
                // stateIdle.
                this.state = 0;
            }
        }

    }

    /**
     * -1 gives stateIdle (entry animation, then rest) and any other value gives stateAction (exit
     * animation, then screen switch); for example, the right soft key calls this with 2, which
     * leads to a MenuScreen2 once the Movers stop.
     */
    private void setPendingAction(int i) {
        this.needsRedraw = true;
        this.pendingAction = i;
        if (this.pendingAction == -1) {
            this.state = this.stateIdle;
        } else {
            this.state = this.stateAction;
        }

    }

    /**
     * Draws back to front: background, both buttons, their labels, the title and then the corner
     * sprite, so later items cover earlier ones.
     */
    public final void paint2(Graphics graphics) {
        // Anchor 20 is Graphics.TOP|LEFT.
        graphics.drawImage(this.background, 0, 0, 20);
        if (this.focusedButton == 0) {
            this.drawButton(graphics, 0, true);
        } else {
            this.drawButton(graphics, 0, false);
        }

        if (this.focusedButton == 1) {
            this.drawButton(graphics, 1, true);
        } else {
            this.drawButton(graphics, 1, false);
        }

        // The one TextBox is refilled before each label is drawn, so both buttons share a
        // renderer; texts 70 and 71 come from data file 0.
        this.textRenderer.setText(ResourceManager.dataFiles[0].getText(70), this.buttonAreas[0].width);
        this.textRenderer.draw(graphics, this.buttonAreas[0], this.textRenderer.getFontHeight() >> 2, 3);
        this.textRenderer.setText(ResourceManager.dataFiles[0].getText(71), this.buttonAreas[1].width);
        this.textRenderer.draw(graphics, this.buttonAreas[1], this.textRenderer.getFontHeight() >> 2, 3);
        // Anchor 17 is Graphics.TOP|HCENTER, so the title is centred on titleArea.left, which load
        // set to half the screen width.
        graphics.drawImage(this.titleImage, this.titleArea.left, this.titleArea.top, 17);
        this.cursorSprite.setFrame(5);
        // Offsetting by one sprite size inside the double-size area puts the sprite in its
        // lower-right quarter, flush with the screen corner.
        this.cursorSprite.setPosition(this.buttonAreas[3].left + ((Layer)this.cursorSprite).getWidth(), this.buttonAreas[3].top + ((Layer)this.cursorSprite).getHeight());
        this.cursorSprite.paint(graphics);
    }

    /**
     * Sprite 2 uses frame 0 for the second button while firstRun is set and frame 1 otherwise, and
     * playSprite frame 0 is drawn over it when highlighted. x is margin plus area left plus half
     * the sprite width, for example 5+0+40/2 = 25; the vertical term subtracts the height from
     * itself, so y is the area top.
     */
    private void drawButton(Graphics graphics, int position, boolean highlighted) {
        if (position == 1 && this.firstRun) {
            ResourceManager.sprites[2].setFrame(0);
            ResourceManager.sprites[2].setPosition(this.margin + this.buttonAreas[position].left + (((Layer)ResourceManager.sprites[2]).getWidth() >> 1), this.buttonAreas[position].top + (((Layer)ResourceManager.sprites[2]).getHeight() - ((Layer)ResourceManager.sprites[2]).getHeight() >> 1));
            ResourceManager.sprites[2].paint(graphics);
        } else {
            ResourceManager.sprites[2].setFrame(1);
            ResourceManager.sprites[2].setPosition(this.margin + this.buttonAreas[position].left + (((Layer)ResourceManager.sprites[2]).getWidth() >> 1), this.buttonAreas[position].top + (((Layer)ResourceManager.sprites[2]).getHeight() - ((Layer)ResourceManager.sprites[2]).getHeight() >> 1));
            ResourceManager.sprites[2].paint(graphics);
        }

        if (highlighted) {
            this.playSprite.setFrame(0);
            this.playSprite.setPosition(this.margin + this.buttonAreas[position].left + (((Layer)this.playSprite).getWidth() >> 1), this.buttonAreas[position].top + (((Layer)this.playSprite).getHeight() - ((Layer)this.playSprite).getHeight() >> 1));
            this.playSprite.paint(graphics);
        }

    }

    public final void resume() {
        // Acts only after pause, and clears the flag first because checkMusic will not play while
        // it is set.
        if (this.pauseRequested == 1) {
            this.pauseRequested = 0;
            this.checkMusic();
        }

    }

    public final void keyPressed(int keyCode) {
        if (this.inputEnabled) {
            // The left soft key activates the selected button, and button 1 only when firstRun is
            // false.
            if (KeyInput.isLeftSoftKey(keyCode)) {
                switch (this.selectedButton) {
                case 0:
                    this.setPendingAction(0);
                    break;
                case 1:
                    if (!this.firstRun) {
                        this.setPendingAction(1);
                    }
                }
            } else if (KeyInput.isRightSoftKey(keyCode)) {
                // The right soft key always chooses action 2, whatever is selected.
                this.setPendingAction(2);
            } else if (keyCode == 49 || keyCode == 51 || keyCode == 57 || keyCode == 55) {
                this.focusedButton = this.selectedButton;
            } else {
                // With only two buttons, mappings 1 and 2 both move the selection to the other
                // button, and mapping 5 activates the current one, with button 1 still needing
                // firstRun false.
                switch (this.selectedButton) {
                case 0:
                    if (KeyInput.isMappedTo(1, keyCode)) {
                        this.selectedButton = 1;
                    } else if (KeyInput.isMappedTo(2, keyCode)) {
                        this.selectedButton = 1;
                    } else if (KeyInput.isMappedTo(5, keyCode)) {
                        this.setPendingAction(0);
                    }
                    break;
                case 1:
                    if (KeyInput.isMappedTo(1, keyCode)) {
                        this.selectedButton = 0;
                    } else if (KeyInput.isMappedTo(2, keyCode)) {
                        this.selectedButton = 0;
                    } else if (KeyInput.isMappedTo(5, keyCode) && !this.firstRun) {
                        this.setPendingAction(1);
                    }
                }

                this.focusedButton = this.selectedButton;
            }

            ((Canvas)this.host).repaint();
        }
    }

    /**
     * Only the one-argument constructor sets the host, the screen size and the arrays that the
     * instance methods read; the static drawFramedArea needs none of them.
     */
    public MenuScreen3() {}

    // Draws a frame from a nine-frame sprite: edges, corners, then the tiled centre.
    public static void drawFramedArea(Graphics graphics, Sprite sprite, Rect area) {
        // The tile size equals the sprite's frame size; frames 1 and 7 tile the top and bottom
        // edges, 3 and 5 the left and right edges, 0, 2, 6 and 8 fill the corners, and 4 fills the
        // inside.
        int frameWidth = ((Layer)sprite).getWidth();
        int frameHeight = ((Layer)sprite).getHeight();
        int startX = area.left + frameWidth;
        int startY = area.top + frameHeight;
        int endX = area.getRight() - frameWidth;
        int endY = area.getBottom() - frameHeight;
        // The caller's clip is saved, and every clip set below is intersected with it so nothing
        // is drawn outside it; a zero-size clip is used when the two do not overlap.
        Rect oldClip = new Rect(graphics.getClipX(), graphics.getClipY(), graphics.getClipWidth(), graphics.getClipHeight());
        // Edge tiles are clipped between the corners so the last partial tile does not cover them:
        // a 100x60 area at 0,0 with 16x16 frames gives startX 16 and endX 84, tiles at 16 to 80,
        // and the tile at 80 is cut off at 84.
        Rect clip = new Rect(startX, area.top, area.width - (frameWidth << 1), area.height);
        Rect visible;
        if ((visible = oldClip.intersect(clip)) == null) {
            visible = new Rect(0, 0, 0, 0);
        }
        graphics.setClip(visible.left, visible.top, visible.width, visible.height);

        for(int i = startX; i < endX; i += frameWidth) {
            sprite.setFrame(1);
            sprite.setPosition(i, area.top);
            sprite.paint(graphics);
            sprite.setFrame(7);
            sprite.setPosition(i, endY);
            sprite.paint(graphics);
        }

        // The same Rect is reused for the vertical band between the top and bottom corners.
        clip.left = area.left;
        clip.top = startY;
        clip.width = area.width;
        clip.height = area.height - (frameHeight << 1);
        if ((visible = oldClip.intersect(clip)) == null) {
            visible = new Rect(0, 0, 0, 0);
        }
        graphics.setClip(visible.left, visible.top, visible.width, visible.height);

        for(int j = startY; j < endY; j += frameHeight) {
            sprite.setFrame(3);
            sprite.setPosition(area.left, j);
            sprite.paint(graphics);
            sprite.setFrame(5);
            sprite.setPosition(endX, j);
            sprite.paint(graphics);
        }

        // The corners are drawn with the caller's clip restored, since each one fits its corner
        // cell exactly.
        graphics.setClip(oldClip.left, oldClip.top, oldClip.width, oldClip.height);
        sprite.setFrame(0);
        sprite.setPosition(area.left, area.top);
        sprite.paint(graphics);
        sprite.setFrame(2);
        sprite.setPosition(area.getRight() - frameWidth, area.top);
        sprite.paint(graphics);
        sprite.setFrame(6);
        sprite.setPosition(area.left, area.getBottom() - frameHeight);
        sprite.paint(graphics);
        sprite.setFrame(8);
        sprite.setPosition(area.getRight() - frameWidth, area.getBottom() - frameHeight);
        sprite.paint(graphics);
        clip.left = area.left + frameWidth;
        clip.top = area.top + frameHeight;
        clip.width = area.width - (frameWidth << 1);
        clip.height = area.height - (frameHeight << 1);
        // When the interior does not overlap the caller's clip, the method returns with the
        // caller's clip already restored above.
        if ((visible = oldClip.intersect(clip)) == null) {
            return;
        }
        graphics.setClip(visible.left, visible.top, visible.width, visible.height);
        startX = area.left + frameWidth;
        startY = area.top + frameHeight;

        // Interior tiles fill from the inner top-left corner in frame-size steps, and the clip
        // trims partial tiles at the right and bottom.
        for(int x = startX; x < endX; x += frameWidth) {
            for(int y = startY; y < endY; y += frameHeight) {
                sprite.setFrame(4);
                sprite.setPosition(x, y);
                sprite.paint(graphics);
            }
        }

        // Restores the caller's clip so later drawing is not affected.
        graphics.setClip(oldClip.left, oldClip.top, oldClip.width, oldClip.height);
    }

    /**
     * Area index under the current press, or -1 when no press is being tracked.
     */
    private int pointerIndex = -1;

    public final void pointerPressed(int x, int y) {
        if (this.inputEnabled) {
            // Any index from GameView.hit is kept for the release, including corner area 3, but
            // only 0 and 1 change the selection.
            this.pointerIndex = GameView.hit(this.buttonAreas, x, y);
            if (this.pointerIndex == 0 || this.pointerIndex == 1) {
                this.selectedButton = this.pointerIndex;
                this.focusedButton = this.selectedButton;
                ((Canvas)this.host).repaint();
            }
        }
    }

    public final void pointerReleased(int x, int y) {
        // A tap counts only when the release lands in the same area as the press; area 3 goes to
        // keyPressed as -7 and the others as -6, so taps take the key path and its inputEnabled
        // check.
        if (this.pointerIndex >= 0 && GameView.hit(this.buttonAreas, x, y) == this.pointerIndex) {
            this.keyPressed(this.pointerIndex == 3 ? -7 : -6);
        }
        // Cleared after every release, so a release without a fresh press does nothing.
        this.pointerIndex = -1;
    }
}
