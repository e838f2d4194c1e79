/*
 * Lets the player pick one of six languages, shown as flags in a two-column, three-row grid, and
 * then moves on to SplashScreen. The selection is an index from 0 to 5: index / 2 is the row and
 * index % 2 is the column. The languages array, buttons and sprite frames all share that index.
 * Keys move the index within the grid. A touch on a flag selects it and marks 53 as pressed, and
 * lifting the finger replays that as a key release, so key and touch choices both go through
 * onKeyReleased.
 */
package sk.minotra.screen;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.MainCanvas;
import sk.minotra.Resources;
import sk.minotra.input.KeyInput;
import sk.minotra.input.Rect;

public final class LanguageScreen implements Screen {
    private MainCanvas       canvas;
    /**
     * Language codes in flag order: entry i is set when flag i, drawn with sprite frame i, is
     * chosen.
     */
    private static String[]  languages = 
                                     new String[] { "en", "de", "fr", "es", "pt",
            "sk"                              };
    private Rect             buttons[];
    private int              selected;

    public LanguageScreen(MainCanvas mainCanvas) {
        this.buttons = new Rect[6];
        this.canvas = mainCanvas;
    }

    public final void load() {
        Resources.loadSprite(15);
        Resources.loadImage(10);
        if (Resources.sprites[15] == null) {
            System.out.println("nill lenguagess");
        }
        int width = Resources.sprites[15].getWidth();
        int height = Resources.sprites[15].getHeight();
        // flags laid out in two columns and three rows with equal gaps
        int gapX = (MainCanvas.screenWidth - (width << 1)) / 3;
        // With a 240x298 screen and 60x50 flags, gapX = (240 - 120) / 3 = 40 and gapY = (298 -
        // 150) / 4 = 37. That puts the columns at x 40 and 140 and the rows at y 37, 124 and 211.
        int gapY = (MainCanvas.screenHeight - (height * 3)) / 4;
        for (int i = 0; i < 6; i++) {
            this.buttons[i] = new Rect(gapX + ((i % 2) * (width + gapX)), gapY
                    + ((i / 2) * (height + gapY)), width, height);
        }
        // Each load starts with the first flag selected.
        this.selected = 0;
    }

    public final void unload() {
        Resources.freeSprite(15);
    }

    public final void pause() {
    }

    public final void resume() {
    }

    public final void update(long delta) {
    }

    public final void onKeyPressed() {
        this.canvas.repaint();
    }

    public final void onKeyReleased(int keyCode) {
        // KEY_NUM1, KEY_NUM3, KEY_NUM7 and KEY_NUM9 are ignored here but still trigger the
        // repaints below.
        if (keyCode != Canvas.KEY_NUM1 && keyCode != Canvas.KEY_NUM3 && keyCode != Canvas.KEY_NUM9 && keyCode != Canvas.KEY_NUM7) {
            // Left and right only switch column within a row: an odd index steps down by one and
            // an even index steps up by one.
            if (KeyInput.isKey(3, keyCode)) {
                if (this.selected % 2 == 1) {
                    this.selected--;
                }
            } else if (KeyInput.isKey(4, keyCode)) {
                if (this.selected % 2 == 0) {
                    this.selected++;
                }
            } else if (KeyInput.isKey(1, keyCode)) {
                // Up and down move by two, which is one row; index 4 and 5 sit in the last row and
                // cannot move down.
                if (this.selected / 2 > 0) {
                    this.selected -= 2;
                }
            } else if (KeyInput.isKey(2, keyCode)) {
                if (this.selected != 5 && this.selected != 4 && this.selected / 2 < 3) {
                    this.selected += 2;
                }
            } else if (KeyInput.isKey(5, keyCode)) {
                // This branch and the next both store the selected language and replace this
                // screen with SplashScreen; the -7 branch only stores the language.
                Resources.setLanguage(languages[this.selected]);
                this.canvas.setScreen(new SplashScreen(this.canvas));
            } else if (KeyInput.isKey(-6, keyCode)) {
                Resources.setLanguage(languages[this.selected]);
                this.canvas.setScreen(new SplashScreen(this.canvas));
                System.out.println("tu som mmmm");
            } else if (KeyInput.isKey(-7, keyCode)) {
                Resources.setLanguage(languages[this.selected]);
            }
        }
        this.canvas.repaint();
        this.canvas.repaint();
    }

    public final void paint(Graphics graphics) {
        Sprite sprite = Resources.sprites[15];
        graphics.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        // Frame i is drawn at buttons[i], so the frame order has to match the languages array.
        sprite.setFrame(0);
        sprite.setPosition(this.buttons[0].x, this.buttons[0].y);
        sprite.paint(graphics);
        sprite.setFrame(1);
        sprite.setPosition(this.buttons[1].x, this.buttons[1].y);
        sprite.paint(graphics);
        sprite.setFrame(2);
        sprite.setPosition(this.buttons[2].x, this.buttons[2].y);
        sprite.paint(graphics);
        sprite.setFrame(3);
        sprite.setPosition(this.buttons[3].x, this.buttons[3].y);
        sprite.paint(graphics);
        sprite.setFrame(4);
        sprite.setPosition(this.buttons[4].x, this.buttons[4].y);
        sprite.paint(graphics);
        sprite.setFrame(5);
        sprite.setPosition(this.buttons[5].x, this.buttons[5].y);
        sprite.paint(graphics);
        // selection marker centred on the chosen flag
        graphics.drawImage(Resources.images[10],
                this.buttons[this.selected].x + (sprite.getWidth() >> 1), this.buttons[this.selected].y
                        + (sprite.getHeight() >> 1), Graphics.HCENTER | Graphics.VCENTER);
    }

    public final void onPointerPressed(int x, int y) {
        for (int i = 0; i < this.buttons.length; i++) {
            if (this.buttons[i].contains(x, y)) {
                this.selected = i;
                // 53 is Canvas.KEY_NUM5; marking it pressed lets onPointerReleased tell whether
                // the touch is still pending.
                KeyInput.press(53);
            }
        }
    }

    public final void onPointerDragged(int x, int y) {
        // Dragging off the selected flag cancels the pending touch, so lifting the finger there
        // chooses nothing.
        if (!this.buttons[this.selected].contains(x, y)) {
            KeyInput.release(53);
        }
    }

    public final void onPointerReleased(int x, int y) {
        if (KeyInput.isPressed(53)) {
            onKeyReleased(53);
            KeyInput.release(53);
        }
    }
}
