/*
 * Runs a four-option carousel menu: selected wraps over 0 to 3, and three slots show the option
 * before it, the option itself and the one after it. enter() can reload the menu images and
 * sprites, starts music if the player is enabled, and computes slot positions and hit areas from
 * the screen size and ScreenLayout. Key and pointer input either move the selection or start a
 * press, and endPress acts on the selected option. It starts a game screen, toggles sound, or
 * opens GameScreen2 or MainMenuScreen. The soundOn flag picks between two frame tables, so the
 * sound option's icon follows the setting.
 */
package sk.minotra.arcade.screens;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.arcade.MainCanvas;
import sk.minotra.arcade.ResourceManager;
import sk.minotra.arcade.layout.ScreenLayout;
import sk.minotra.arcade.particles.Input;
import sk.minotra.ui.Rect;

public final class MainMenu implements Screen {

    private MainCanvas canvas;
    private ScreenLayout layout;

    /**
     * Frames for each option; the two tables differ only at index 1, so only the sound option's
     * icon changes with soundOn.
     */
    private static byte[] onFrames = {0, 7, 3, 10};
    private static byte[] offFrames = {0, 8, 3, 10};

    /**
     * Hit areas: [0] is the previous slot at startY, [1] the selected slot at middleY, and [2] the
     * next slot at lowerY.
     */
    private Rect buttons[] = new Rect[3];

    private int selected;

    private int centerX;
    private int soundY, startY, middleY, lowerY, bottomY;
    // armed: the selected item is activated when the press ends
    private boolean soundOn, pressed, reloadResources, armed, initializing;
    private Image background, musicIcon, startIcon, nextIcon, prevIcon, infoIcon;

    private Sprite previousLevelSprite, selectedLevelSprite, nextLevelSprite;

    /**
     * render indexes four-entry frame tables with startId and its neighbours, so it must lie in 0
     * to 3; loadExtra decides whether enter() reloads the resource set.
     */
    public MainMenu(MainCanvas manager, int startId, boolean loadExtra) {
        canvas = manager;
        selected = startId;
        reloadResources = loadExtra;
    }

    public final void enter() {
        initializing = true;
        layout = new ScreenLayout();

        ResourceManager.loadArchive(0);
        // Only when asked does enter() load images 70 to 76 and the menu sprites; otherwise it
        // uses what ResourceManager already holds.
        if (reloadResources) {
            ResourceManager.loadImages(new byte[]{70, 71, 72});
            ResourceManager.loadImages(new byte[]{73, 74, 75});
            ResourceManager.loadImages(new byte[]{76});
            ResourceManager.loadSprites(new byte[]{1, 14, 15, 16, 17, 18, 22});
        }

        // soundOn mirrors the player's enabled state on entry; in this file only the sound option
        // in endPress changes that state again.
        if (MainCanvas.soundPlayer.isEnabled()) {
            MainCanvas.soundPlayer.play(0, -1);
            soundOn = true;
        } else {
            soundOn = false;
        }

        background   = ResourceManager.images[70];
        // The music image is loaded, positioned and drawn only when layout.showShadow is set;
        // otherwise musicIcon and soundY stay unset.
        if (layout.showShadow) musicIcon = ResourceManager.images[71];
        startIcon   = ResourceManager.images[74];
        nextIcon    = ResourceManager.images[73];
        prevIcon    = ResourceManager.images[73];
        infoIcon    = ResourceManager.images[72];

        previousLevelSprite = ResourceManager.sprites[14];
        selectedLevelSprite = ResourceManager.sprites[14];
        // All three slots share one Sprite object, so render sets the frame and position and
        // paints each slot before the next.
        nextLevelSprite     = ResourceManager.sprites[14];

        pressed = false;

        centerX  = MainCanvas.screenWidth  >> 1;
        lowerY  = MainCanvas.screenHeight - (layout.iconSize + layout.variant);
        middleY = MainCanvas.screenHeight - (layout.buttonWidth + layout.variant);
        startY  = MainCanvas.screenHeight - (layout.buttonHeight + layout.variant);

        bottomY = MainCanvas.screenHeight - (infoIcon.getHeight() + layout.variant);

        if (layout.showShadow) {
            // Places the music image one fontSize above the info image.
            soundY = MainCanvas.screenHeight - (infoIcon.getHeight() + layout.variant + layout.fontSize);
        }

        buttons[0] = new Rect(centerX - (prevIcon.getWidth() >> 1), startY - (prevIcon.getHeight() >> 1), prevIcon.getWidth(), prevIcon.getHeight());
        buttons[1] = new Rect(centerX - (startIcon.getWidth() >> 1), middleY - (startIcon.getHeight() >> 1), startIcon.getWidth(),   startIcon.getHeight());
        buttons[2] = new Rect(centerX - (nextIcon.getWidth() >> 1),  lowerY - (nextIcon.getHeight() >> 1),  nextIcon.getWidth(),    nextIcon.getHeight());

        initializing = false;
    }

    public final void exit() {
    }

    public final void pause() {
        if (MainCanvas.soundPlayer.isEnabled()) MainCanvas.soundPlayer.stopAll();
    }

    public final void resume() {
        // Restarts playback with the same arguments enter() uses.
        if (MainCanvas.soundPlayer.isEnabled()) MainCanvas.soundPlayer.play(0, -1);
    }

    public final void update(long delta) {
    }

    public final void render(Graphics g) {

        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);

        // Uses <= so a partial tile covers the rest of the screen.
        for (int i = 0; i <= MainCanvas.screenWidth  / background.getWidth();  i++)
        for (int j = 0; j <= MainCanvas.screenHeight / background.getHeight(); j++) {
            g.drawImage(background, i * background.getWidth(), j * background.getHeight(), Graphics.LEFT | Graphics.TOP);
        }

        if (layout.showShadow) {
            g.drawImage(musicIcon,  centerX, soundY,  Graphics.HCENTER | Graphics.TOP);
        }
        g.drawImage(infoIcon, centerX, bottomY, Graphics.HCENTER | Graphics.TOP);

        g.drawImage(prevIcon,  centerX, startY,  Graphics.HCENTER | Graphics.VCENTER);
        if (pressed) {
            g.drawImage(startIcon, centerX, middleY, Graphics.HCENTER | Graphics.VCENTER);
        }
        g.drawImage(nextIcon,  centerX, lowerY,  Graphics.HCENTER | Graphics.VCENTER);

        // The previous slot wraps: option 0 shows option 3's frame.
        if (selected == 0) {
            if (soundOn) previousLevelSprite.setFrame(onFrames[3]);
            else         previousLevelSprite.setFrame(offFrames[3]);
        } else {
            if (soundOn) previousLevelSprite.setFrame(onFrames[selected - 1]);
            else         previousLevelSprite.setFrame(offFrames[selected - 1]);
        }
        previousLevelSprite.setPosition(centerX - (previousLevelSprite.getWidth() >> 1), startY - (previousLevelSprite.getHeight() >> 1));
        previousLevelSprite.paint(g);

        // Example: selected 2 with sound on gives frames 7, 3 and 10 in the previous, selected and
        // next slots.
        if (soundOn) {
            selectedLevelSprite.setFrame(onFrames[selected]);
        } else {
            selectedLevelSprite     .setFrame(offFrames[selected]);
        }
        selectedLevelSprite.setPosition(centerX - (selectedLevelSprite.getWidth() >> 1), middleY - (selectedLevelSprite.getHeight() >> 1));
        selectedLevelSprite.paint(g);

        // The next slot wraps: option 3 shows option 0's frame.
        if (selected == 3) {
            if (soundOn) nextLevelSprite.setFrame(onFrames[0]);
            else         nextLevelSprite.setFrame(offFrames[0]);
        } else {
            if (soundOn) nextLevelSprite.setFrame(onFrames[selected + 1]);
            else         nextLevelSprite.setFrame(offFrames[selected + 1]);
        }
        nextLevelSprite.setPosition(centerX - (nextLevelSprite.getWidth() >> 1), lowerY - (nextLevelSprite.getHeight() >> 1));
        nextLevelSprite.paint(g);

    }

    public final void keyPressed(int key) {
        // Keys are ignored on touch devices, during enter() and while a press is held.
        if (!MainCanvas.touched && !initializing && !pressed) {
            if (Input.isKey(1, key)) {
                selectPrevious();
            }
            if (Input.isKey(2, key)) {
                selectNext();
            }
            if (Input.isKey(5, key)) {
                beginPress();
            }
        }
    }

    public final void keyReleased(int key) {
        if (!MainCanvas.touched) {
            if (Input.isKey(5, key)) {
                // Arms only if a fire-key press had begun, so a release without a matching press
                // does nothing.
                armed = pressed;
                endPress();
            }
        }
    }

    private void selectPrevious() {
        // Wraps 0 to 3.
        if (--selected < 0) selected = 3;
        canvas.repaint();
    }

    private void selectNext() {
        // Wraps 3 to 0: ++ gives 4, and 4 % 4 is 0.
        selected = ++selected % 4;
        canvas.repaint();
    }

    public final void pointerPressed(int x, int y) {
        if (buttons[0].contains(x, y)) { selectPrevious(); return; }
        // Only the middle slot starts a press; the outer slots step the selection at once.
        if (buttons[1].contains(x, y)) {
            armed = true;
            beginPress();
            return;
        }
        if (buttons[2].contains(x, y)) { selectNext(); return; }
    }

    public final void pointerReleased(int x, int y) {
        // Releasing outside the middle slot disarms, but endPress still clears pressed.
        if (!buttons[1].contains(x, y)) {
            armed = false;
        }
        endPress();
    }

    public final void pointerDragged(int x, int y) {
        // Dragging off the middle slot cancels an armed press without waiting for the release.
        if      (!buttons[1].contains(x, y)) {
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
        // Flushes the repaint so the released state is shown before any screen switch.
        canvas.serviceRepaints();

        if (armed) {
            // Cleared before acting, so a later endPress without a new press does nothing.
            armed = false;
            switch (selected) {
                case 0 :
                    ResourceManager.unloadImages(new byte[]{});
                    ResourceManager.unloadImages(new byte[]{});
                    ResourceManager.unloadImages(new byte[]{});
                    ResourceManager.unloadSprites(new byte[]{});
                    // Orientation chooses the first game screen: LoadingScreen in portrait, and
                    // GameScreen3 with true in landscape.
                    if (MainCanvas.isPortrait) {
                        canvas.setScreen(new LoadingScreen(canvas));
                    } else {
                        canvas.setScreen(new GameScreen3(canvas, true));
                    }
                    break;

                case 1 :
                    // Toggles both the local flag and the player's enabled state, starting or
                    // stopping playback. The menu stays open, and the repaint after the switch
                    // redraws the sound icon from the other frame table.
                    if (!soundOn) {
                        soundOn = true;
                        MainCanvas.soundPlayer.setEnabled(true);
                        MainCanvas.soundPlayer.play(0, -1);
                    } else {
                        soundOn = false;
                        MainCanvas.soundPlayer.setEnabled(false);
                        MainCanvas.soundPlayer.stopAll();
                    }
                    break;

                case 2 :
                    // Switches screens and forces the new screen to paint at once.
                    canvas.setScreen(new GameScreen2(canvas, false));
                    canvas.repaint();
                    canvas.serviceRepaints();
                    break;

                case 3 :
                    canvas.setScreen(new MainMenuScreen(canvas, 0, false));
                    canvas.repaint();
                    canvas.serviceRepaints();
                    break;

            }
            canvas.repaint();
        }
    }
}
