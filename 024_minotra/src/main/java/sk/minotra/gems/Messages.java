/*
 * Floats up to four short texts in static slots. show fills the first free slot, and update
 * advances each active text's frame, freeing the slot once frame reaches frames. paint draws each
 * text with the font given to setFont, so setFont must run before anything is painted. setFont
 * also clears every slot.
 */
package sk.minotra.gems;

import javax.microedition.lcdui.Graphics;

import sk.minotra.text.BitmapFont;

/**
 * Short texts (such as "+10s") that float away from a point: over its frames a text moves dx
 * across and rise up, then goes.
 */
public final class Messages {
    private static BitmapFont font;
    private static String[] texts = new String[4];
    private static int[] x = new int[4];
    private static int[] y = new int[4];
    private static int[] rise = new int[4];
    private static int[] dx = new int[4];
    private static int[] frames = new int[4];
    private static int[] frame = new int[4];

    public static void setFont(BitmapFont bitmapFont) {
        font = bitmapFont;
        for (int i = 0; i < texts.length; ++i) {
            texts[i] = null;
        }
    }

    public static void show(String text, int startX, int startY, int riseBy, int moveX, int frameCount) {
        for (int i = 0; i < texts.length; ++i) {
            // When all four slots are busy, the text is dropped.
            if (texts[i] == null) {
                texts[i] = text;
                x[i] = startX;
                y[i] = startY;
                rise[i] = riseBy;
                dx[i] = moveX;
                frames[i] = frameCount;
                frame[i] = 0;
                return;
            }
        }
    }

    public static void update() {
        for (int i = 0; i < texts.length; ++i) {
            // The frame starts at 0, so a frameCount of 20 keeps the text for 20 updates. A
            // frameCount of 1 or less ends it on the first update.
            if (texts[i] != null && ++frame[i] >= frames[i]) {
                texts[i] = null;
            }
        }
    }

    public static void paint(Graphics g) {
        for (int i = 0; i < texts.length; ++i) {
            if (texts[i] != null) {
                // The offset grows in proportion to the frame, with integer division. For example,
                // rise 30 over 10 frames at frame 5 draws the text 15 px above its start.
                font.drawString(g, texts[i], x[i] + dx[i] * frame[i] / frames[i], y[i] - rise[i] * frame[i] / frames[i], Graphics.VCENTER | Graphics.LEFT);
            }
        }
    }
}
