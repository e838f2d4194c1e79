/*
 * Shows a ten-row score table over a tiled background, and returns to the main menu when the
 * action key or the on-screen button is released. enter() loads the resources and works out every
 * layout rectangle from the screen and sprite sizes. It also builds two strings joined with
 * newlines: one of ranks, and one of space-padded name-and-score lines. render() draws both
 * strings into the same listArea, one anchored left and one anchored right. The leftPressed and
 * rightPressed flags are shared by the key and pointer handlers, and goBack() navigates only while
 * rightPressed is still set.
 */
package sk.minotra.arcade.screens;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.arcade.Engine;
import sk.minotra.arcade.MainCanvas;
import sk.minotra.arcade.ResourceManager;
import sk.minotra.text.TextBox;
import sk.minotra.arcade.grid.TileGrid;
import sk.minotra.arcade.Record;
import sk.minotra.arcade.layout.ScreenLayout;
import sk.minotra.arcade.particles.Input;
import sk.minotra.ui.Rect;

public final class HighScoreScreen implements Screen {
    private MainCanvas game;
    private ScreenLayout settings;

    private TileGrid listView;
    private Rect listArea;
    /**
     * These are static, so the renderers built by the latest enter() are shared by every instance,
     * and render() needs enter() to have run first.
     */
    private static TextBox titleRenderer, scoreRenderer;
    /**
     * Rank column and score column, one line per row, separated by newline characters with none
     * after the last row.
     */
    private String names, scores;

    private Rect backArea;
    private int centerX, topY, bottomY;
    private int columns, rows;
    private Image backgroundImage, titleImage, shadowImage;
    private Sprite itemSprite, headerSprite, footerSprite;
    /**
     * leftPressed marks a press in progress and rightPressed marks that releasing should navigate;
     * goBack() clears the first and acts on the second.
     */
    private boolean leftPressed, rightPressed;
    /**
     * Chooses the selected menu entry when goBack() opens the main menu: 1 if true, 0 otherwise.
     */
    private boolean fromGame;

    public HighScoreScreen(MainCanvas game, boolean fromGame) {
        this.game = game;
        this.fromGame = fromGame;
    }

    public final void enter() {
        settings = new ScreenLayout();

        listView = new TileGrid();

        ResourceManager.loadArchive(0);
        ResourceManager.loadFont(settings.rowCount);
        ResourceManager.loadFont(settings.columnCount);

        backgroundImage = ResourceManager.images[70];
        titleImage = ResourceManager.images[73];
        shadowImage = ResourceManager.images[75];

        itemSprite = ResourceManager.sprites[1];

        headerSprite = ResourceManager.sprites[15];
        headerSprite.setFrame(0);

        footerSprite = ResourceManager.sprites[14];
        footerSprite.setFrame(12);

        centerX = MainCanvas.screenWidth >> 1;
        bottomY = MainCanvas.screenHeight - (settings.iconSize + settings.variant);

        // One sprite width is held back, so a 240-pixel screen with 24-pixel tiles gives
        // (240-24)/24 = 9 columns rather than 10.
        columns = (MainCanvas.screenWidth - itemSprite.getWidth()) / itemSprite.getWidth();

        // Portrait keeps one extra row of space above the grid, while landscape fills everything
        // above bottomY.
        if (!MainCanvas.isPortrait) {
            rows = bottomY / itemSprite.getHeight();
        } else {
            rows = (bottomY - itemSprite.getHeight()) / itemSprite.getHeight();
        }

        // topY is the grid's top edge plus a quarter tile; the header sprite is drawn there.
        topY = bottomY - rows * itemSprite.getHeight() + (itemSprite.getHeight() >> 2);

        // Touch target for going back, matching the title image that render() centres on (centerX,
        // bottomY).
        backArea = new Rect(centerX - (titleImage.getWidth() >> 1),
                bottomY - (titleImage.getHeight() >> 1),
                titleImage.getWidth(),
                titleImage.getHeight());

        // Subtraction binds tighter than the shift, so x is (screenWidth - columns*width)/2, e.g.
        // (240-216)/2 = 12, which centres the grid; its bottom edge lands on bottomY.
        listView.setup(MainCanvas.screenWidth
                - columns * itemSprite.getWidth() >> 1, bottomY - rows
                * itemSprite.getHeight(), columns, rows, itemSprite);

        // The text area is inset columns/4 tiles inside the grid on each side, and its width is
        // the screen width minus twice its left edge, so it stays centred. With x = 12 and 9
        // columns: left = 12 + 2*24 = 60 and width = 240 - 120 = 120. Vertically it runs from
        // below the header to a quarter tile above the title image's top, shifted by offsetY and
        // shortened by marginY.
        listArea = new Rect((MainCanvas.screenWidth
                - columns * itemSprite.getWidth() >> 1)
                + columns / 4
                * itemSprite.getWidth(),
                topY + headerSprite.getHeight() + (itemSprite.getHeight() >> 2) + settings.offsetY,
                MainCanvas.screenWidth - (((MainCanvas.screenWidth
                        - columns * itemSprite.getWidth() >> 1) + columns / 4
                        * itemSprite.getWidth()) << 1),
                (bottomY - (titleImage.getHeight() >> 1)
                        - (itemSprite.getHeight() >> 2))
                        - (topY + headerSprite.getHeight()
                        + (itemSprite.getHeight() >> 2)) - settings.marginY);

        // The renderers use the same font that the padding loops below measure with.
        if (settings.wide) {
            titleRenderer = new TextBox(ResourceManager.fonts[settings.rowCount]);
            scoreRenderer = new TextBox(ResourceManager.fonts[settings.rowCount]);
        } else {
            titleRenderer = new TextBox(ResourceManager.fonts[settings.columnCount]);
            scoreRenderer = new TextBox(ResourceManager.fonts[settings.columnCount]);
        }

        Engine.open(1);

        if (!Engine.stores[1].exists()) {
            Engine.stores[1].create();
        }

        Engine.close(1);
        Engine.open(1);

        if (!Engine.stores[1].exists()) {
            Engine.stores[1].create();
        }

        names = "";
        scores = "";

        int j = 0;

        // Entries from table 0 as Record objects; null leaves j at 0, so all ten rows become
        // placeholders.
        Vector items = Engine.scoreTable.getEntries(0);

        if (items != null) {
            j = items.size();

            for (int i = 0; i < items.size(); i++) {
                Record entry = (Record) items.elementAt(i);

                String name = new String(entry.name);
                String rank = entry.position + "";
                String score = name + "" + entry.score;

                // Appends spaces to the name until name, score and one extra space are at least
                // listArea.width wide, pushing the score to the right end of the line. A name that
                // is already that wide gets no padding.
                if (settings.wide) {
                    while (ResourceManager.fonts[settings.rowCount].charsWidth((score + " ").toCharArray()) < listArea.width) {
                        name = name + " ";
                        score = name + "" + entry.score;
                    }
                } else {
                    while (ResourceManager.fonts[settings.columnCount].charsWidth((score + " ").toCharArray()) < listArea.width) {
                        name = name + " ";
                        score = name + "" + entry.score;
                    }
                }

                // The last real entry gets no newline, which is why the placeholder block below
                // starts with one when j > 0.
                names = names + rank + (i == items.size() - 1 ? "" : "\n");
                scores = scores + score + (i == items.size() - 1 ? "" : "\n");
            }
        }

        Engine.close(1);

        // Fills up to ten rows with rank i+1 and a score of 0. With 3 entries, ranks 4 to 10 are
        // added; with ten or more entries nothing is added and every entry is shown.
        if (j < 10) {
            if (j > 0) {
                names = names + "\n";
                scores = scores + "\n";
            }

            for (int i = j; i < 10; i++) {
                String name = "";
                String rank = (i + 1) + "";
                String score = name + "0";

                if (settings.wide) {
                    while (ResourceManager.fonts[settings.rowCount].charsWidth((score + " ").toCharArray()) < listArea.width) {
                        name = name + " ";
                        score = name + "0";
                    }
                } else {
                    while (ResourceManager.fonts[settings.columnCount].charsWidth((score + " ").toCharArray()) < listArea.width) {
                        name = name + " ";
                        score = name + "0";
                    }
                }

                names = names + rank + (i == 9 ? "" : "\n");
                scores = scores + score + (i == 9 ? "" : "\n");
            }
        }

        // Both texts wrap at the same width, so their lines stay paired row by row.
        titleRenderer.setText(names, listArea.width);
        scoreRenderer.setText(scores, listArea.width);
    }

    public final void exit() {
    }

    public final void pause() {
        if (MainCanvas.soundPlayer.isEnabled()) {
            MainCanvas.soundPlayer.stopAll();
        }
    }

    public final void resume() {
        if (MainCanvas.soundPlayer.isEnabled()) {
            MainCanvas.soundPlayer.play(0, -1);
        }
    }

    public final void update(long dt) {
    }

    public final void render(Graphics g) {
        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);

        // The <= draws a partly visible last column and row too: a 240-wide screen with 64-wide
        // tiles draws i = 0..3, covering 256 pixels.
        for (int i = 0; i <= MainCanvas.screenWidth / backgroundImage.getWidth(); i++) {
            for (int j = 0; j <= MainCanvas.screenHeight / backgroundImage.getHeight(); j++) {
                g.drawImage(backgroundImage, i * backgroundImage.getWidth(), j
                        * backgroundImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            }
        }

        listView.paint(g);

        // The shadow sits settings.scale pixels below the title and is drawn first, so the title
        // covers it.
        g.drawImage(shadowImage, centerX, bottomY + settings.scale, Graphics.HCENTER | Graphics.VCENTER);
        g.drawImage(titleImage, centerX, bottomY, Graphics.HCENTER | Graphics.VCENTER);

        headerSprite.setPosition(centerX - (headerSprite.getWidth() >> 1), topY);
        headerSprite.paint(g);

        // The footer sprite, left at frame 12 by enter(), is centred on the same point as the
        // title image.
        footerSprite.setPosition(centerX - (footerSprite.getWidth() >> 1),
                bottomY - (footerSprite.getHeight() >> 1));

        footerSprite.paint(g);

        int l1;

        // When the text is shorter than the area, l1 = textHeight/2 - areaHeight/2, e.g. 60/2 -
        // 100/2 = -20; otherwise it is 0. Both columns get the same offset, so ranks and scores
        // stay on the same lines.
        if (titleRenderer.getHeight() < (l1 = listArea.height)) {
            l1 = -(l1 >> 1) + (titleRenderer.getHeight() >> 1);
        } else {
            l1 = 0;
        }

        titleRenderer.draw(g, listArea, l1, Graphics.TOP | Graphics.LEFT);
        scoreRenderer.draw(g, listArea, l1, Graphics.TOP | Graphics.RIGHT);
    }

    /**
     * Only records the press; navigation happens on release. Ignored in touch mode.
     */
    public final void keyPressed(int keyCode) {
        if (!MainCanvas.touched && !leftPressed) {
            if (Input.isAction(5, keyCode)) {
                leftPressed = true;
            }
        }
    }

    /**
     * Releasing the action key always navigates, whether or not keyPressed saw the press.
     */
    public final void keyReleased(int keyCode) {
        if (!MainCanvas.touched) {
            if (Input.isAction(5, keyCode)) {
                rightPressed = true;
                goBack();
            }
        }
    }

    /**
     * Arms both flags only when the press starts on the back button.
     */
    public final void pointerPressed(int x, int y) {
        if (backArea.contains(x, y)) {
            leftPressed = rightPressed = true;
        }
    }

    /**
     * goBack() runs on every release: it always clears leftPressed, and it navigates only if the
     * press began inside backArea and also ends inside it.
     */
    public final void pointerReleased(int x, int y) {
        if (!backArea.contains(x, y)) {
            rightPressed = false;
        }
        goBack();
    }

    /**
     * Dragging off the button disarms the press, so goBack() then only clears leftPressed.
     */
    public final void pointerDragged(int x, int y) {
        if (!backArea.contains(x, y)) {
            if (leftPressed && rightPressed) {
                rightPressed = false;
                goBack();
            }
        }
    }

    /**
     * Passes hasExtra false, so the menu reads its images and sprites from ResourceManager without
     * loading them again.
     */
    private void goBack() {
        leftPressed = false;

        if (rightPressed) {
            if (fromGame) {
                game.setScreen(new MainMenuScreen(game, 1, false));
            } else {
                game.setScreen(new MainMenuScreen(game, 0, false));
            }

            ((Canvas) game).repaint();
        }
    }
}
