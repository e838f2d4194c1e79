/*
 * Runs two phases, an audio prompt and then a splash image, before the main menu opens. The prompt
 * phase draws a tiled background, a prompt and two corner labels from archive 0. A sound-on or
 * sound-off key then sets both soundPlayer and AudioState, and advancePhase moves on. The splash
 * phase shows image 1 until its 3000 ms timer, counted down in update, runs out or action 5
 * arrives, after which advancePhase opens MainMenuScreen. Taps reach the canvas as key codes,
 * split by screen half in the prompt and as the 5 key on the splash.
 */
package sk.minotra.arcade.screens;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import sk.minotra.arcade.AudioState;
import sk.minotra.arcade.Engine;
import sk.minotra.arcade.MainCanvas;
import sk.minotra.arcade.ResourceManager;
import sk.minotra.arcade.particles.Input;

public final class SplashScreen implements Screen {

    private static final int PHASE_AUDIO_CHOOSE = 0;
    private static final int PHASE_SPLASH_IMAGE = 1;

    private MainCanvas canvas;
    private int phase;
    private long phaseTimer;
    private Image splashImage;
    private boolean wasPlaying;

    public SplashScreen(MainCanvas c) {
        this.canvas = c;
    }

    /**
     * Each entry starts at the prompt and stops player 0 and any playing sound, so nothing plays
     * before a choice is made.
     */
    public final void enter() {

        phase = PHASE_AUDIO_CHOOSE;

        ResourceManager.loadArchive(0);

        Engine.select(0);
        if (Engine.players[0].isPlaying()) {
            Engine.players[0].stop();
        }

        if (MainCanvas.soundPlayer.isPlaying(0)) {
            MainCanvas.soundPlayer.stopAll();
        }
    }

    public final void exit() {
    }

    /**
     * wasPlaying records whether pause stopped track 0, so resume restarts it only in that case
     * and clears the flag.
     */
    public final void pause() {

        wasPlaying = MainCanvas.soundPlayer.isPlaying(0);
        if (wasPlaying) {
            MainCanvas.soundPlayer.stopAll();
        }
    }

    public final void resume() {

        if (wasPlaying) {
            wasPlaying = false;
            MainCanvas.soundPlayer.play(0, -1);
        }
    }

    /**
     * Only the splash phase is timed; the prompt waits for input. With 50 ms frames the 3000 ms
     * timer reaches 0 after 60 updates, and the 61st update advances.
     */
    public final void update(long deltaTime) {

        switch (phase) {
            default:
                break;
            case PHASE_SPLASH_IMAGE:
                if (phaseTimer > 0) {
                    phaseTimer -= deltaTime;
                } else {
                    advancePhase();
                }
                break;
        }
    }

    /**
     * Both branches call repaint and then serviceRepaints, which in MIDP waits for the pending
     * paint. The new phase or screen is therefore drawn before this method returns.
     */
    private void advancePhase() {

        switch (phase) {
            default:
                break;
            case PHASE_AUDIO_CHOOSE:
                // Image 1 is loaded just before the phase that draws it and unloaded when that
                // phase ends.
                ResourceManager.loadImage((byte) 1);
                phaseTimer = 3000;
                phase = PHASE_SPLASH_IMAGE;
                canvas.repaint();
                canvas.serviceRepaints();
                break;
            case PHASE_SPLASH_IMAGE:
                ResourceManager.unloadImage(1);
                if(MainCanvas.soundPlayer.isPlaying(0))
                    MainCanvas.soundPlayer.play(0, -1);
                canvas.setScreen(new MainMenuScreen(canvas, 0, true));
                canvas.repaint();
                canvas.serviceRepaints();
                break;
        }


    }

    public final void keyPressed(int key) {
    }

    public final void keyReleased(int key) {

        switch (phase) {
            default:
                break;
            case PHASE_AUDIO_CHOOSE:
                // Both choices start and activate player 0 in the same way and differ only in the
                // enabled flags. Any other key leaves the prompt up.
                if (Input.isSoundOnKey(key)) {
                    MainCanvas.soundPlayer.setEnabled(true);
                    AudioState.enabled = true;

                    Engine.players[0].start();
                    Engine.activate(0);
                    advancePhase();
                } else if (Input.isSoundOffKey(key)) {
                    MainCanvas.soundPlayer.setEnabled(false);
                    AudioState.enabled = false;

                    Engine.players[0].start();
                    Engine.activate(0);
                    advancePhase();
                }
                break;
            case PHASE_SPLASH_IMAGE:
                if (Input.isActionPressed(5, key)) {
                    advancePhase();
                }
                break;
        }
    }

    public final void render(Graphics g) {
        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);

        switch (phase) {
            default:
                break;
            case PHASE_AUDIO_CHOOSE:
                ResourceManager.loadImage((byte) 70);
                splashImage = ResourceManager.images[70];

                // The <= bounds add one more tile per axis to cover a partly filled edge. With a
                // 240 pixel wide screen and 64 pixel tiles, 240 / 64 = 3, so tiles start at 0, 64,
                // 128 and 192 and reach 256.
                for (int i = 0; i <= MainCanvas.screenWidth / splashImage.getWidth(); i++) {
                    for (int j = 0; j <= MainCanvas.screenHeight / splashImage.getHeight(); j++) {
                        g.drawImage(splashImage, i * splashImage.getWidth(), j * splashImage.getHeight(), Graphics.LEFT | Graphics.TOP);
                    }
                }

                g.setColor(0x00FFFFFF);
                g.setFont(Font.getDefaultFont());
                String textToDisplay = ResourceManager.archives[0].getString(5);
                int textWidth = Font.getDefaultFont().stringWidth(textToDisplay);
                int textHeight = Font.getDefaultFont().getHeight();
                int spaceIndex;

                // split the prompt onto two lines when it is too wide for the screen
                if (textWidth > MainCanvas.screenWidth - (MainCanvas.screenWidth >> 3) && textToDisplay.indexOf(" ") >= 0) {
                    // The limit is seven eighths of the width, 240 - (240 >> 3) = 210 on a 240
                    // pixel screen. Only the first space breaks the line, so the second line
                    // carries everything after it.
                    spaceIndex = textToDisplay.indexOf(" ");
                    g.drawString(textToDisplay.substring(0, spaceIndex), MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
                    g.drawString(textToDisplay.substring(spaceIndex + 1), MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2 + textHeight, Graphics.TOP | Graphics.HCENTER);
                } else {
                    g.drawString(ResourceManager.archives[0].getString(5), MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
                }

                // Strings 6 and 7 sit in the bottom corners, one font height plus 3 pixels above
                // the bottom edge, aligned left and right.
                g.drawString(ResourceManager.archives[0].getString(6), 2, MainCanvas.screenHeight - Font.getDefaultFont().getHeight() - 3, Graphics.LEFT | Graphics.TOP);
                g.drawString(ResourceManager.archives[0].getString(7), MainCanvas.screenWidth - 2, MainCanvas.screenHeight - Font.getDefaultFont().getHeight() - 3, Graphics.RIGHT | Graphics.TOP);
                break;
            case PHASE_SPLASH_IMAGE:
                g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);

                g.setColor(0x7F5891);
                g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);

                g.drawImage(ResourceManager.images[1], MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                break;
        }
    }

    public final void pointerPressed(int x, int y) {

        switch (phase) {
            default:
                break;
            case PHASE_AUDIO_CHOOSE:
                // In the prompt phase, a tap on the left half is sent as key code -6 and one on
                // the right half as -7, on press and on release alike. The key checks in
                // keyReleased then decide what the tap means.
                if (x < MainCanvas.screenWidth / 2) {
                    canvas.keyPressed(-6);
                } else {
                    canvas.keyPressed(-7);
                }
                break;
            case PHASE_SPLASH_IMAGE:
                canvas.keyPressed(Canvas.KEY_NUM5);
                break;
        }
    }

    public final void pointerDragged(int x, int y) {
    }

    public final void pointerReleased(int x, int y) {

        switch (phase) {
            default:
                break;
            case PHASE_AUDIO_CHOOSE:
                if (x < MainCanvas.screenWidth / 2) {
                    canvas.keyReleased(-6);
                } else {
                    canvas.keyReleased(-7);
                }
                break;
            case PHASE_SPLASH_IMAGE:
                // On the splash, the release is forwarded only when Input.wasReleased reports one
                // for the 5 key pressed in pointerPressed.
                if (Input.wasReleased(Canvas.KEY_NUM5)) {
                    canvas.keyReleased(Canvas.KEY_NUM5);
                }
                break;
        }
    }
}
