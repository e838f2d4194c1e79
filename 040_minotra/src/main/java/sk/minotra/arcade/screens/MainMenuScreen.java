/*
 * Runs a seven-entry carousel menu: the selected entry is drawn in the middle row, with the
 * previous and next entries above and below it, wrapping at both ends. Keys, or taps on the outer
 * rows, move the selection. The action key or a tap on the middle row highlights the entry, and
 * releasing opens the screen for it. enter() must run first, since it sets the row positions and
 * the three touch rectangles the pointer handlers read; busy blocks key input while it runs. The
 * highlighted and pressPending flags carry a press from the press handlers to activateChoice().
 */
package sk.minotra.arcade.screens;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.arcade.Engine;
import sk.minotra.arcade.MainCanvas;
import sk.minotra.arcade.ResourceManager;
import sk.minotra.arcade.layout.ScreenLayout;
import sk.minotra.arcade.particles.Input;
import sk.minotra.ui.Rect;

public final class MainMenuScreen implements Screen {
    private MainCanvas game;
    private ScreenLayout settings;

    /**
     * Touch targets for the previous, current and next rows, in that order.
     */
    private Rect[] buttonAreas = new Rect[3];
    /**
     * Sprite frame for each menu entry; its length of 7 sets the wrap-around in selectPrevious and
     * selectNext.
     */
    private static byte[] frameIndices = new byte[]{0, 1, 2, 3, 4, 5, 6};
    private int selectedIndex;
    private int centerX, extraY, bottomY, rowY, rowY2, rowY3;
    private boolean highlighted, pressPending;
    /**
     * hasExtra decides whether enter() loads the image and sprite sets itself.
     */
    private boolean hasExtra, busy;

    private Image backgroundImage, extraImage, row2Image, row1Image, row3Image, bottomImage;
    private Sprite leftSprite, centerSprite, rightSprite;

    public MainMenuScreen(MainCanvas game, int selectedIndex, boolean hasExtra) {
        this.game = game;
        this.selectedIndex = selectedIndex;
        this.hasExtra = hasExtra;
    }

    public final void enter() {
        busy = true;

        settings = new ScreenLayout();

        ResourceManager.loadArchive(0);

        // Without hasExtra the screen only reads image slots 70 to 74 and sprite 14, which must
        // already be loaded.
        if (hasExtra) {
            ResourceManager.loadImages(new byte[]{70, 71, 72});
            ResourceManager.loadImages(new byte[]{73, 74, 75});
            ResourceManager.loadImages(new byte[]{76});
            ResourceManager.loadSprites(new byte[]{1, 14, 15, 16, 17, 18, 22});
        }

        backgroundImage = ResourceManager.images[70];

        if (settings.showShadow) {
            extraImage = ResourceManager.images[71];
        }

        // The previous and next rows share image 73; only the middle row uses 74, and render()
        // draws it only while highlighted.
        row2Image = ResourceManager.images[74];
        row1Image = ResourceManager.images[73];
        row3Image = ResourceManager.images[73];
        bottomImage = ResourceManager.images[72];

        // All three fields hold the same Sprite, so render() sets the frame and position right
        // before each paint.
        leftSprite = ResourceManager.sprites[14];
        centerSprite = ResourceManager.sprites[14];
        rightSprite = ResourceManager.sprites[14];

        highlighted = false;

        centerX = MainCanvas.screenWidth >> 1;
        // Rows sit at fixed distances from the bottom: next at iconSize, current at buttonWidth,
        // previous at buttonHeight, each plus variant.
        rowY3 = MainCanvas.screenHeight - (settings.iconSize + settings.variant);
        rowY2 = MainCanvas.screenHeight - (settings.buttonWidth + settings.variant);
        rowY = MainCanvas.screenHeight - (settings.buttonHeight + settings.variant);
        bottomY = MainCanvas.screenHeight - (bottomImage.getHeight() + settings.variant);

        if (settings.showShadow) {
            // The shadow image sits fontSize pixels above the bottom image; both are top-anchored
            // and centred.
            extraY = MainCanvas.screenHeight - (bottomImage.getHeight()
                    + settings.variant + settings.fontSize);
        }

        buttonAreas[0] = new Rect(centerX - (row1Image.getWidth() >> 1),
                rowY - (row1Image.getHeight() >> 1), row1Image.getWidth(), row1Image.getHeight());

        buttonAreas[1] = new Rect(centerX - (row2Image.getWidth() >> 1),
                rowY2 - (row2Image.getHeight() >> 1), row2Image.getWidth(), row2Image.getHeight());

        buttonAreas[2] = new Rect(centerX - (row3Image.getWidth() >> 1),
                rowY3 - (row3Image.getHeight() >> 1), row3Image.getWidth(), row3Image.getHeight());

        busy = false;
    }

    public final void exit() {
    }

    public final void pause() {
        if (MainCanvas.soundPlayer.isEnabled()) MainCanvas.soundPlayer.stopAll();
    }

    public final void resume() {
        if (MainCanvas.soundPlayer.isEnabled())
            MainCanvas.soundPlayer.play(0, -1);
    }

    public final void update(long dt) {
    }

    public final void render(Graphics g) {
        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);

        // The <= adds one tile per axis, so edges that don't divide evenly are still covered.
        for (int i = 0; i <= MainCanvas.screenWidth / backgroundImage.getWidth(); i++) {
            for (int j = 0; j <= MainCanvas.screenHeight / backgroundImage.getHeight(); j++) {
                g.drawImage(backgroundImage, i * backgroundImage.getWidth(), j
                        * backgroundImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            }
        }

        if (settings.showShadow) {
            g.drawImage(extraImage, centerX, extraY, Graphics.TOP | Graphics.HCENTER);
        }

        g.drawImage(bottomImage, centerX, bottomY, Graphics.TOP | Graphics.HCENTER);
        g.drawImage(row1Image, centerX, rowY, Graphics.HCENTER | Graphics.VCENTER);

        if (highlighted) {
            g.drawImage(row2Image, centerX, rowY2, Graphics.HCENTER | Graphics.VCENTER);
        }

        g.drawImage(row3Image, centerX, rowY3, Graphics.HCENTER | Graphics.VCENTER);

        // Previous entry, wrapping: selection 0 shows frame 6.
        if (selectedIndex == 0) {
            leftSprite.setFrame(frameIndices[6]);
        } else {
            leftSprite.setFrame(frameIndices[selectedIndex - 1]);
        }

        leftSprite.setPosition(centerX - (leftSprite.getWidth() >> 1),
                rowY - (leftSprite.getHeight() >> 1));

        leftSprite.paint(g);

        centerSprite.setFrame(frameIndices[selectedIndex]);

        centerSprite.setPosition(centerX - (centerSprite.getWidth() >> 1),
                rowY2 - (centerSprite.getHeight() >> 1));

        centerSprite.paint(g);

        // Next entry, wrapping: selection 6 shows frame 0.
        if (selectedIndex == 6) {
            rightSprite.setFrame(frameIndices[0]);
        } else {
            rightSprite.setFrame(frameIndices[selectedIndex + 1]);
        }

        rightSprite.setPosition(centerX - (rightSprite.getWidth() >> 1),
                rowY3 - (rightSprite.getHeight() >> 1));

        rightSprite.paint(g);
    }

    public final void keyPressed(int keyCode) {
        if (!MainCanvas.touched && !busy) {
            // While highlighted, the selection and the action key are frozen until the press is
            // released.
            if (!highlighted) {
                if (Input.isAction(1, keyCode)) {
                    selectPrevious();
                }

                if (Input.isAction(2, keyCode)) {
                    selectNext();
                }

                if (Input.isAction(5, keyCode)) {
                    pressButton();
                }
            }
        }
    }

    /**
     * Sets pressPending itself, so releasing the action key opens the selected entry even without
     * an earlier highlight.
     */
    public final void keyReleased(int keyCode) {
        if (!MainCanvas.touched) {
            if (Input.isAction(5, keyCode)) {
                pressPending = true;
                activateChoice();
            }
        }
    }

    private void selectPrevious() {
        selectedIndex--;

        // Wraps from 0 back to 6.
        if (selectedIndex < 0) {
            selectedIndex = frameIndices.length - 1;
        }

        ((Canvas) game).repaint();
    }

    private void selectNext() {
        // Modulo 7 wraps from 6 back to 0.
        selectedIndex = (selectedIndex + 1) % frameIndices.length;
        ((Canvas) game).repaint();
    }

    /**
     * Only the middle row arms pressPending; the outer rows change the selection at once.
     */
    public final void pointerPressed(int x, int y) {
        if (buttonAreas[0].contains(x, y)) {
            selectPrevious();
        }

        if (buttonAreas[1].contains(x, y)) {
            pressPending = true;
            pressButton();
        }

        if (buttonAreas[2].contains(x, y)) {
            selectNext();
        }
    }

    /**
     * Every release clears the highlight through activateChoice(); a release outside the middle
     * row first disarms the press, so no screen opens.
     */
    public final void pointerReleased(int x, int y) {
        if (!buttonAreas[1].contains(x, y)) {
            pressPending = false;
        }
        activateChoice();
    }

    /**
     * Dragging off the middle row while it is held cancels the press.
     */
    public final void pointerDragged(int x, int y) {
        if (!buttonAreas[1].contains(x, y)) {
            if (highlighted && pressPending) {
                pressPending = false;
                activateChoice();
            }
        }
    }

    private void pressButton() {
        highlighted = true;
        ((Canvas) game).repaint();
    }

    /**
     * serviceRepaints() waits for the unhighlighted frame to be painted before any screen switch.
     */
    private void activateChoice() {
        highlighted = false;
        ((Canvas) game).repaint();
        ((Canvas) game).serviceRepaints();

        if (pressPending) {
            pressPending = false;

            // Entry 0 continues or starts a game and entry 1 opens high scores; entries 2 to 6
            // open the other screens, and any other value does nothing.
            switch (selectedIndex) {
                case 0:
                    // Store 3 is opened only to check for saved data. With data, MenuScreen is
                    // shown; without it, a landscape or square screen goes straight to GameScreen3
                    // and a portrait one to LoadingScreen.
                    Engine.open(3);

                    if (Engine.stores[3].hasData()) {
                        game.setScreen(new MenuScreen(game, true));
                    } else {
                        ResourceManager.unloadImages(new byte[]{});
                        ResourceManager.unloadImages(new byte[]{});
                        ResourceManager.unloadImages(new byte[]{});
                        ResourceManager.unloadSprites(new byte[]{});

                        if (MainCanvas.screenWidth >= MainCanvas.screenHeight) {
                            game.setScreen(new GameScreen3(game, true));
                        } else {
                            game.setScreen(new LoadingScreen(game));
                        }
                    }

                    Engine.close(3);
                    break;

                case 1:
                    // fromGame true makes HighScoreScreen come back with entry 1 still selected.
                    game.setScreen(new HighScoreScreen(game, true));
                    break;

                case 2:
                    game.setScreen(new GameScreen(game));
                    break;

                case 3:
                    game.setScreen(new GameScreen2(game, true));
                    break;

                case 4:
                    game.setScreen(new SelectorScreen(game, 0));
                    break;

                case 5:
                    game.setScreen(new TitleScreen(game));
                    break;

                case 6:
                    game.setScreen(new ToggleScreen(game));
                    break;
            }

            ((Canvas) game).repaint();
        }
    }
}
