/*
 * Shows a menu screen with two labelled buttons, an image at the top and a back icon in the
 * bottom-right corner, and opens a level-select or main-menu screen on choice. load lays out the
 * rectangles, starts the entry animations and reads the stored score list into scoreTexts. The
 * fill of that list decides noScores, which controls whether the second button can be chosen.
 * keyPressed moves focus or calls setPendingAction, and update runs the same show/hide state
 * machine as AboutScreen before calling openScreen with the pending action. The static helpers at
 * the end manage int arrays whose free slots hold a sentinel.
 */
package sk.minotra.screens;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.Animator;
import sk.minotra.GameCanvas;
import sk.minotra.RecordStorage;
import sk.minotra.Resources;
import sk.minotra.score.ScoreEntry;
import sk.minotra.ui.FontText;
import sk.minotra.ui.KeyUtil;
import sk.minotra.ui.Rect;

public final class HighScoreScreen implements Screen {

    private static final int MENU_START = 0;
    private static final int MENU_STOP = 1;
    /**
     * Size of scoreTexts; no more than this many loaded scores are turned into text.
     */
    protected static final int MAX_SCORES = 60;
    private GameCanvas resources;
    private Sprite playSprite;
    private Sprite cursorSprite;
    private FontText playText;
    private Rect[] buttonRects;
    private Image background;
    private Image backImage;
    private Rect backRect;
    private Animator[] itemAnimations;
    private int screenWidth;
    private int screenHeight;
    private int focusIndex;
    private int lastFocusIndex;
    /**
     * Pixel inset added to the x of the button sprites in paintButton.
     */
    private int sideOffset;
    private int menuState;
    private int stateSelected;
    private int stateActive;
    /**
     * Screen picked by the last setPendingAction: -1 none, 0 and 1 the two level-select screens, 2
     * the main menu, matching openScreen.
     */
    private int pendingAction;
    private int loadedScores;
    private int visibleScores;
    private boolean actionRunning;
    private String[] scoreTexts;
    /**
     * Starts true, and while it stays true the second button draws frame 0 and ignores select.
     */
    private boolean noScores;
    private boolean inputEnabled;

    public HighScoreScreen(GameCanvas resources) {
        screenWidth = 0;
        screenHeight = 0;
        sideOffset = 5;
        menuState = 0;
        stateSelected = 1;
        stateActive = 2;
        pendingAction = -1;
        loadedScores = 0;
        visibleScores = 0;
        actionRunning = false;
        noScores = true;
        inputEnabled = true;
        scoreTexts = new String[MAX_SCORES];
        buttonRects = new Rect[5];
        itemAnimations = new Animator[7];
        GameCanvas.pressedKey = 0;
        GameCanvas.heldKey = 0;
        GameCanvas.pointerX = 0;
        GameCanvas.pointerY = 0;
        this.resources = resources;
        focusIndex = 0;
        lastFocusIndex = 0;
        screenWidth = GameCanvas.screenWidth;
        screenHeight = GameCanvas.screenHeight;
    }

    public final void load() {
        Resources.loadImages(new int[]{2, 4});
        Resources.loadSprites(new int[]{2, 0, 7});
        Resources.loadFont(0);
        background = Resources.images[2];
        backImage = Resources.images[4];
        playSprite = Resources.sprites[7];
        cursorSprite = Resources.sprites[0];
        playText = new FontText(Resources.fonts[0]);
        // sprite 2 is the button background
        int buttonHeight = ((Layer) Resources.sprites[2]).getHeight();
        ((Layer) Resources.sprites[2]).getWidth();
        cursorSprite.getHeight();
        // upperHeight works out to the image's width w, since screenHeight - (screenHeight - 2w) -
        // w = w, so backRect's top is w / 2 and its x the screen centre, matching the TOP |
        // HCENTER anchor used in paint.
        int lowerHeight = screenHeight - (backImage.getWidth() << 1);
        int upperHeight = screenHeight - lowerHeight - backImage.getWidth();
        backRect = new Rect(screenWidth >> 1, upperHeight >> 1, backImage.getWidth(), backImage.getHeight());
        // >> binds looser than -, so gap is an eighth of the height left after the image width and
        // one button width: with screen 320, image width 100 and button width 60, gap is 20.
        int gap = screenHeight - backImage.getWidth() - ((Layer) Resources.sprites[2]).getWidth() >> 3;
        // The first button starts below the image height, one button height and two gaps; the
        // second sits one button height plus one gap lower, and both span the canvas width.
        int firstButtonY = backImage.getHeight() + buttonHeight + (gap << 1);
        buttonRects[0] = new Rect(0, firstButtonY, ((Displayable) resources).getWidth(), buttonHeight);
        buttonRects[1] = new Rect(0, firstButtonY + (buttonHeight + gap), ((Displayable) resources).getWidth(),
                buttonHeight);
        // Back icon box, twice the cursor sprite size, in the bottom-right corner; slots 2 and 4
        // stay null.
        buttonRects[3] = new Rect(GameCanvas.screenWidth - (cursorSprite.getWidth() << 1),
                GameCanvas.screenHeight - (cursorSprite.getHeight() << 1), cursorSprite.getWidth() << 1,
                cursorSprite.getHeight() << 1);
        ((Layer) Resources.sprites[2]).getHeight();
        ((Layer) Resources.sprites[2]).getHeight();
        playText.setText("PLAY", buttonRects[0].width);
        playText = new FontText(Resources.fonts[0]);
        playText.setText(Resources.texts[0].getText(70), buttonRects[0].width);
        // Animators go in slots 0 to 3 and are shown at once; slots 4 to 6 stay null, and update
        // skips them.
        itemAnimations[0] = new Animator(resources, backRect);
        itemAnimations[1] = new Animator(resources, buttonRects[0]);
        itemAnimations[2] = new Animator(resources, buttonRects[1]);
        itemAnimations[3] = new Animator(resources, buttonRects[3]);
        itemAnimations[0].show(2);
        itemAnimations[1].show(1);
        itemAnimations[2].show(0);
        itemAnimations[3].show(1);
        // Leaves no screen pending and makes the first update replay the entry animations and then
        // settle to idle.
        setPendingAction(-1);
        // Score store 0 is set up and loaded only when it is not loaded already.
        RecordStorage.init(0);
        if (!RecordStorage.stores[0].isLoaded()) {
            RecordStorage.stores[0].load();
        }

        Vector scores;
        // A null score list leaves loadedScores at 0, so every slot below is set to null.
        if ((scores = RecordStorage.scoreTable.getScores(0)) != null) {
            loadedScores = scores.size();
        }

        ScoreEntry entry = null;

        // Slots below the loaded count get the score as decimal text and raise visibleScores; the
        // remaining slots are nulled, and any scores past MAX_SCORES are not read.
        for (int index = 0; index < MAX_SCORES; index++) {
            if (index < loadedScores) {
                entry = (ScoreEntry) scores.elementAt(index);
                scoreTexts[index] = Integer.toString(entry.score);
                visibleScores++;
            } else {
                scoreTexts[index] = null;
            }
        }

        // The last slot is non-null only when at least MAX_SCORES scores were loaded; only then is
        // noScores recomputed, from the text of the final entry read in the loop.
        if (scoreTexts[scoreTexts.length - 1] != null) {
            scoreTexts[scoreTexts.length - 1] = Integer.toString(entry.score);
            if (scoreTexts[scoreTexts.length - 1].equals("")) {
                noScores = true;
            } else {
                noScores = false;
            }
        }

    }

    public final void unload() {
        Resources.unloadImages(new int[]{2, 4});
        Resources.unloadSprites(new int[]{2, 0, 7});
        Resources.unloadFonts();
        background = null;
        backImage = null;
        playSprite = null;
        cursorSprite = null;
        playText = null;
    }

    public final void onLeftSoftKey() {
        resources.getController().handleLeftSoftKey();
    }

    public final void onRightSoftKey() {
        resources.getController().handleRightSoftKey(0, -1);
    }

    public final void update(long time) {
        // Input is turned back on at each update; keyPressed ignores keys while it is off.
        inputEnabled = true;
        if (actionRunning) {
            if (menuState == stateSelected) {
                itemAnimations[0].show(2);
                itemAnimations[1].show(1);
                itemAnimations[2].show(0);
                itemAnimations[3].show(1);
                actionRunning = false;
            } else if (menuState == stateActive) {
                itemAnimations[0].hide(0);
                itemAnimations[1].hide(0);
                itemAnimations[2].hide(0);
                itemAnimations[3].hide(0);
                actionRunning = false;
            } else if (menuState == 0) {
                actionRunning = false;
            }
        }

        // An action chosen in keyPressed opens its screen on the very next update, right after the
        // hide animations above are started.
        if (menuState == stateActive) {
            menuState = stateSelected;
            actionRunning = true;
            openScreen(pendingAction);
            ((Canvas) resources).repaint();
        } else if (menuState == stateSelected) {
            menuState = 0;
            ((Canvas) resources).repaint();
        }

        boolean animating = false;

        // Every animator still running ticks once and asks for a repaint.
        for (int index = 0; index < itemAnimations.length; index++) {
            if (itemAnimations[index] != null && !itemAnimations[index].isDone()) {
                itemAnimations[index].tick();
                ((Canvas) resources).repaint();
                animating = true;
            }
        }

        // When nothing is animating, an active state opens the pending screen and a selected one
        // settles to idle.
        if (!animating) {
            if (menuState == stateActive) {
                openScreen(pendingAction);
                actionRunning = true;
            } else if (menuState == stateSelected) {
                menuState = 0;
            }
        }

    }

    /**
     * Any call sets actionRunning so the next update restarts animations: -1 means selected (show
     * again, then idle), and any other value means active (hide and open that screen).
     */
    private void setPendingAction(int action) {
        actionRunning = true;
        pendingAction = action;
        if (action == -1) {
            menuState = stateSelected;
        } else {
            menuState = stateActive;
        }
    }

    private void openScreen(int screenId) {
        // Ids other than 0, 1 and 2 fall through and do nothing, which is how -1 leaves this
        // screen in place.
        switch (screenId) {
            case 0:
                resources.setScreen(new LevelSelectScreen2(resources));
                return;
            case 1:
                resources.setScreen(new LevelSelectScreen(resources));
                return;
            case 2:
                resources.setScreen(new MainMenuScreen(resources, 0));
                return;
        }
    }

    public final void paint(Graphics graphics) {
        graphics.drawImage(background, 0, 0, 20);
        // lastFocusIndex, not focusIndex, picks the highlighted button.
        if (lastFocusIndex == 0) {
            paintButton(graphics, 0, true);
        } else {
            paintButton(graphics, 0, false);
        }

        if (lastFocusIndex == 1) {
            paintButton(graphics, 1, true);
        } else {
            paintButton(graphics, 1, false);
        }

        // One FontText serves both labels, so its text is set again before each paint, with a
        // quarter of the text height as offset.
        playText.setText(Resources.texts[0].getText(70), buttonRects[0].width);
        playText.paint(graphics, buttonRects[0], playText.getHeight() >> 2, 3);
        playText.setText(Resources.texts[0].getText(71), buttonRects[1].width);
        playText.paint(graphics, buttonRects[1], playText.getHeight() >> 2, 3);
        // Anchor 17 is TOP | HCENTER, so backRect.x is the image's horizontal centre.
        graphics.drawImage(backImage, backRect.x, backRect.y, 17);
        cursorSprite.setFrame(5);
        // With the default top-left reference pixel, the icon fills the lower-right quarter of its
        // box, which is twice the sprite's size.
        cursorSprite.setPosition(
                buttonRects[3].x + cursorSprite.getWidth(),
                buttonRects[3].y + cursorSprite.getHeight());
        cursorSprite.paint(graphics);
    }

    private void paintButton(Graphics graphics, int index, boolean selected) {
        // The background sprite is frame 0 for the second button while noScores holds and frame 1
        // otherwise; the focused button also gets playSprite frame 0 at the same x.
        if (index == 1 && noScores) {
            Resources.sprites[2].setFrame(0);
            ((Layer) Resources.sprites[2]).setPosition(
                    sideOffset
                            + buttonRects[index].x
                            + (((Layer) Resources.sprites[2]).getWidth() >> 1),
                    buttonRects[index].y
                            + (((Layer) Resources.sprites[2]).getHeight() - ((Layer) Resources.sprites[2]).getHeight() >> 1));
            Resources.sprites[2].paint(graphics);
        } else {
            Resources.sprites[2].setFrame(1);
            ((Layer) Resources.sprites[2]).setPosition(
                    sideOffset
                            + buttonRects[index].x
                            + (((Layer) Resources.sprites[2]).getWidth() >> 1),
                    buttonRects[index].y
                            + (((Layer) Resources.sprites[2]).getHeight() - ((Layer) Resources.sprites[2]).getHeight() >> 1));
            Resources.sprites[2].paint(graphics);
        }

        if (selected) {
            playSprite.setFrame(0);
            playSprite.setPosition(
                    sideOffset
                            + buttonRects[index].x
                            + (playSprite.getWidth() >> 1),
                    buttonRects[index].y
                            + (playSprite.getHeight() - playSprite.getHeight() >> 1));
            playSprite.paint(graphics);
        }

    }

    public final void onIdle() {
    }

    public final void keyPressed(int keyCode) {
        if (inputEnabled) {
            // Select acts on the focused button, while back always queues the main menu; the
            // second button is only chosen while noScores is false.
            if (KeyUtil.isSelectKey(keyCode)) {
                switch (focusIndex) {
                    case 0:
                        setPendingAction(MENU_START);
                        break;
                    case 1:
                        if (!noScores) {
                            setPendingAction(MENU_STOP);
                        }
                }
            } else if (KeyUtil.isBackKey(keyCode)) {
                setPendingAction(2);
            } else if (keyCode != 49 && keyCode != 51 && keyCode != 57
                    && keyCode != 55) {
                // With two buttons, either game action 1 or 2 toggles focus, and action 5 acts
                // like select.
                switch (focusIndex) {
                    case 0:
                        if (KeyUtil.isAction(1, keyCode)) {
                            focusIndex = 1;
                        } else if (KeyUtil.isAction(2, keyCode)) {
                            focusIndex = 1;
                        } else if (KeyUtil.isAction(5, keyCode)) {
                            setPendingAction(MENU_START);
                        }
                        break;
                    case 1:
                        if (KeyUtil.isAction(1, keyCode)) {
                            focusIndex = 0;
                        } else if (KeyUtil.isAction(2, keyCode)) {
                            focusIndex = 0;
                        } else if (KeyUtil.isAction(5, keyCode) && !noScores) {
                            setPendingAction(MENU_STOP);
                        }
                }

                // lastFocusIndex follows focusIndex only on this navigation path, and paint reads
                // it.
                lastFocusIndex = focusIndex;
            }

            ((Canvas) resources).repaint();
        }
    }

    public HighScoreScreen() {
    }

    // -9999999 marks a free slot
    public static void clearSlots(int[] slots) {
        // Writing the sentinel into every entry marks the whole array free for addToFreeSlot.
        for (int index = 0; index < slots.length; index++) {
            slots[index] = -9999999;
        }

    }

    /**
     * Scans in order and stops at the first match, so an empty array gives false; asking for
     * -9999999 reports whether any slot is free.
     */
    public static boolean contains(int[] slots, int value) {
        int found = -1;

        for (int index = 0; index < slots.length; index++) {
            if (slots[index] == value) {
                found = index;
                break;
            }
        }

        return found != -1;
    }

    public static void addUnique(int[] slots, int value) {
        // Duplicates are skipped, and on a full array addToFreeSlot drops the value; the sentinel
        // itself counts as present while any slot is free, so it is never stored.
        if (!contains(slots, value)) {
            addToFreeSlot(slots, value);
        }

    }

    /**
     * Only the first free slot is written, so a full or empty array is left unchanged.
     */
    public static void addToFreeSlot(int[] slots, int value) {
        for (int index = 0; index < slots.length; index++) {
            if (slots[index] == -9999999) {
                slots[index] = value;
                break;
            }
        }

    }
}
