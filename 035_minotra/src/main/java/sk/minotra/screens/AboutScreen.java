/*
 * Shows an about screen: a tiled frame holding a logo image and the application's name and
 * version, plus a back icon in the bottom-right corner. Pressing a back key returns to the main
 * menu. load builds the layout and two Animator objects, and paint draws from that layout.
 * keyPressed and update share the state, actionRunning and animator fields as a small state
 * machine. load must run before paint or update, since both read fields it fills, and unload
 * releases the shared resources again; the static paintFrame is a nine-part frame painter that
 * uses no instance state.
 */
package sk.minotra.screens;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.Animator;
import sk.minotra.AppHolder;
import sk.minotra.FrameIds;
import sk.minotra.GameCanvas;
import sk.minotra.Resources;
import sk.minotra.ui.FontText;
import sk.minotra.ui.KeyUtil;
import sk.minotra.ui.Rect;

public final class AboutScreen implements Screen {

    private GameCanvas resources;
    private Sprite logoSprite;
    private Sprite cursorSprite;
    private Sprite backSprite;
    private Image background;
    private Image logoImage;
    private FontText titleText;
    private Rect[] buttonRects;
    private Rect textRect;
    private Animator[] itemAnimations;
    private int screenWidth;
    private int screenHeight;
    /**
     * Holds 0 (idle), stateSelected or stateActive; the constructor fixes the latter two at 1 and
     * 2.
     */
    private int state;
    private int stateSelected;
    private int stateActive;
    private int[] itemIds;
    /**
     * Asks the next update to start the show or hide animations that match state.
     */
    private boolean actionRunning;

    public AboutScreen(GameCanvas resources) {
        screenWidth = 0;
        screenHeight = 0;
        state = 0;
        stateSelected = 1;
        stateActive = 2;
        itemIds = new int[4];
        actionRunning = false;
        buttonRects = new Rect[1];
        itemAnimations = new Animator[4];
        this.resources = resources;
        // Screen size is copied once from GameCanvas statics, so later changes there are not seen
        // by this screen.
        screenWidth = GameCanvas.screenWidth;
        screenHeight = GameCanvas.screenHeight;
    }

    public final void load() {
        Resources.loadImages(new int[]{2, 3});
        Resources.loadSprites(new int[]{1, 0, 10});
        Resources.loadFont(0);
        Resources.loadTexts(0);
        logoSprite = Resources.sprites[1];
        cursorSprite = Resources.sprites[0];
        backSprite = Resources.sprites[10];
        background = Resources.images[2];
        logoImage = Resources.images[3];
        titleText = new FontText(Resources.fonts[0]);
        // width ends up as half a frame tile, so textWidth leaves about half a tile of margin on
        // each side; with a 16-pixel tile on a 240-pixel screen, width is 8 and textWidth 224.
        int width = (backSprite).getWidth();
        width = width >> 1;
        int textWidth = screenWidth - (width << 1);
        // The title has two lines, the uppercased MIDlet-Name and the MIDlet-Version application
        // properties, wrapped to textWidth minus half a tile (216 in the example); a missing
        // MIDlet-Name makes toUpperCase throw.
        titleText.setText((AppHolder.midlet).getAppProperty("MIDlet-Name")
                .toUpperCase()
                + '\n'
                + (AppHolder.midlet).getAppProperty("MIDlet-Version"),
                textWidth - width);
        int rectHeight = logoImage.getHeight() + (width << 1)
                + titleText.getHeight();
        // Subtraction binds tighter than >>, so the frame is centred vertically in the height left
        // above one logo-sprite height: with a 320 screen, a 20-pixel sprite and a 200-pixel rect,
        // y = (320 - 20 - 200) >> 1 = 50.
        textRect = new Rect(width,
                screenHeight - ((logoSprite)).getHeight() - rectHeight >> 1,
                textWidth, rectHeight);
        // Hit box for the back icon, twice the logo sprite's size and flush with the bottom-right
        // screen corner.
        buttonRects[0] = new Rect(
                GameCanvas.screenWidth - (((Layer) logoSprite).getWidth() << 1),
                GameCanvas.screenHeight - (((Layer) logoSprite).getHeight() << 1),
                ((Layer) logoSprite).getWidth() << 1,
                ((Layer) logoSprite).getHeight() << 1);
        itemIds[0] = 0;
        itemIds[1] = 1;
        itemIds[2] = 2;
        // Only slots 1 and 2 get animators and update skips null slots; showing them here starts
        // the entry animations as soon as the screen loads.
        itemAnimations[1] = new Animator(resources, textRect);
        itemAnimations[2] = new Animator(resources, buttonRects[0]);
        itemAnimations[1].show(3);
        itemAnimations[2].show(1);
    }

    public final void unload() {
        Resources.unloadImages(new int[]{2, 3});
        Resources.unloadSprites(new int[]{1, 0, 10});
        Resources.unloadFonts();
        background = null;
        logoImage = null;
        logoSprite = null;
        cursorSprite = null;
        backSprite = null;
    }

    public final void onLeftSoftKey() {
        resources.getController().handleLeftSoftKey();
    }

    public final void onRightSoftKey() {
        resources.getController().handleRightSoftKey(0, -1);
    }

    /**
     * Each call first turns a pending actionRunning into show or hide animations for the current
     * state, then advances the state, then ticks every unfinished animator.
     */
    public final void update(long dTime) {
        if (actionRunning) {
            if (state == stateSelected) {
                itemAnimations[1].show(3);
                itemAnimations[2].show(1);
                actionRunning = false;
            } else if (state == stateActive) {
                itemAnimations[1].hide(0);
                itemAnimations[2].hide(0);
                actionRunning = false;
            } else if (state == 0) {
                actionRunning = false;
            }
        }

        // After a back key, the first update both starts the hide animations above and switches to
        // the main menu; moving state to stateSelected keeps this branch from firing again.
        if (state == stateActive) {
            state = stateSelected;
            actionRunning = true;
            ((Canvas) resources).repaint();
            openNextScreen();
        } else if (state == stateSelected) {
            state = 0;
            ((Canvas) resources).repaint();
        }

        boolean animating = false;

        // Every animator still running asks for a repaint, so frames keep coming while any
        // animation plays.
        for (int index = 0; index < itemAnimations.length; index++) {
            if (itemAnimations[index] != null && !itemAnimations[index].isDone()) {
                itemAnimations[index].tick();
                ((Canvas) resources).repaint();
                animating = true;
            }
        }

        // When nothing is animating, a state still active opens the next screen, and a selected
        // state settles to idle.
        if (!animating) {
            if (state == stateActive) {
                openNextScreen();
                actionRunning = true;
            } else if (state == stateSelected) {
                state = 0;
            }
        }

    }

    /**
     * Replaces this screen on the canvas with the main menu, passing 2 as its argument.
     */
    private void openNextScreen() {
        resources.setScreen(new MainMenuScreen(resources, 2));
    }

    public final void paint(Graphics g) {
        // Anchor 20 is Graphics.TOP | LEFT; 17 below is TOP | HCENTER, so the logo image is
        // centred on the frame, half a tile below its top.
        g.drawImage(background, 0, 0, 20);
        paintFrame(g, backSprite, textRect);
        g.drawImage(logoImage, textRect.getCenterX(), textRect.y
                + (backSprite.getHeight() >> 1), 17);
        titleText.paint(g, textRect, titleText.getHeight(), 33);
        // The logo sprite sits one sprite size in from the hit box corner, raised by a quarter of
        // its height; the cursor sprite is then centred on it, showing the back frame with no
        // transform.
        logoSprite.setPosition(
                buttonRects[0].x + logoSprite.getWidth(),
                buttonRects[0].y + logoSprite.getHeight()
                        - ((logoSprite).getHeight() >> 2));
        logoSprite.paint(g);
        cursorSprite.setFrame(FrameIds.backFrame);
        cursorSprite.setTransform(0);
        cursorSprite.setPosition(
                logoSprite.getX()
                        + ((logoSprite).getWidth() >> 1)
                        - (cursorSprite.getWidth() >> 1),
                logoSprite.getY()
                        + ((logoSprite).getHeight() >> 1)
                        - (cursorSprite.getHeight() >> 1));
        cursorSprite.paint(g);
    }

    public final void onIdle() {
    }

    public final void keyPressed(int keyCode) {
        // Only back keys are handled here; the screen change itself happens in the next update.
        if (KeyUtil.isBackKey(keyCode)) {
            actionRunning = true;
            state = stateActive;
            ((Canvas) resources).repaint();
        }
    }

    public AboutScreen() {
    }

    // draws a nine-part frame: corners, tiled edges and a tiled centre
    public static void paintFrame(Graphics g, Sprite sprite, Rect bounds) {
        // Sprite frames form a 3x3 grid: 0, 2, 6 and 8 are the corners, 1 and 7 the top and bottom
        // edges, 3 and 5 the left and right edges, and 4 the centre; each tile is the sprite's
        // full size.
        int tileWidth = sprite.getWidth();
        int tileHeight = sprite.getHeight();
        int x = bounds.x + tileWidth;
        int y = bounds.y + tileHeight;
        int right = bounds.getRight() - tileWidth;
        int bottom = bounds.getBottom() - tileHeight;
        // The caller's clip is saved so each pass can narrow it and have it restored later; every
        // narrowed clip is an intersection with it, so nothing lands outside the original clip.
        Rect clip = new Rect(g.getClipX(), g.getClipY(), g.getClipWidth(),
                g.getClipHeight());
        Rect area = new Rect(x, bounds.y, bounds.width - (tileWidth << 1), bounds.height);
        Rect visible;
        // When there is no overlap, a zero-size clip makes the edge tiles draw nothing instead of
        // skipping the loop.
        if ((visible = clip.intersect(area)) == null) {
            visible = new Rect(0, 0, 0, 0);
        }
        {
            g.setClip(visible.x, visible.y, visible.width, visible.height);

            int pos;
            // Edge tiles start one tile in and step a full tile, so the last one may overrun into
            // a corner, where the clip band cuts it: with width 100 and 16-pixel tiles, tiles sit
            // at offsets 16 to 80 and are clipped at 84.
            for (pos = x; pos < right; pos += tileWidth) {
                sprite.setFrame(1);
                sprite.setPosition(pos, bounds.y);
                sprite.paint(g);
                sprite.setFrame(7);
                sprite.setPosition(pos, bottom);
                sprite.paint(g);
            }

            area.x = bounds.x;
            area.y = y;
            area.width = bounds.width;
            area.height = bounds.height - (tileHeight << 1);
            if ((visible = clip.intersect(area)) == null) {
                visible = new Rect(0, 0, 0, 0);
            }

            g.setClip(visible.x, visible.y, visible.width, visible.height);

            for (pos = y; pos < bottom; pos += tileHeight) {
                sprite.setFrame(3);
                sprite.setPosition(bounds.x, pos);
                sprite.paint(g);
                sprite.setFrame(5);
                sprite.setPosition(right, pos);
                sprite.paint(g);
            }

            // Corners are drawn under the caller's clip, so the edge bands never cut them.
            g.setClip(clip.x, clip.y, clip.width, clip.height);
            sprite.setFrame(0);
            sprite.setPosition(bounds.x, bounds.y);
            sprite.paint(g);
            sprite.setFrame(2);
            sprite.setPosition(bounds.getRight() - tileWidth, bounds.y);
            sprite.paint(g);
            sprite.setFrame(6);
            sprite.setPosition(bounds.x, bounds.getBottom() - tileHeight);
            sprite.paint(g);
            sprite.setFrame(8);
            sprite.setPosition(bounds.getRight() - tileWidth, bounds.getBottom() - tileHeight);
            sprite.paint(g);
            area.x = bounds.x + tileWidth;
            area.y = bounds.y + tileHeight;
            area.width = bounds.width - (tileWidth << 1);
            area.height = bounds.height - (tileHeight << 1);
            // With no visible interior the method returns early; the caller's clip was already
            // restored above.
            if ((visible = clip.intersect(area)) == null) {
                return;
            } else {
                g.setClip(visible.x, visible.y, visible.width, visible.height);
                x = bounds.x + tileWidth;
                y = bounds.y + tileHeight;

                // Centre tiles fill column by column, and y goes back to the first inner row after
                // each column.
                while (x < right) {
                    for (; y < bottom; y += tileHeight) {
                        sprite.setFrame(4);
                        sprite.setPosition(x, y);
                        sprite.paint(g);
                    }

                    x += tileWidth;
                    y = bounds.y + tileHeight;
                }

                // The sprite's frame and position are left changed, so code sharing this sprite
                // must set both again before painting it.
                g.setClip(clip.x, clip.y, clip.width, clip.height);
            }
        }
    }
}
