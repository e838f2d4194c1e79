package sk.minotra.gems.b;

import javax.microedition.lcdui.Graphics;

/**
 * The layer drawn over the board's cells, before the clip is opened for the messages and the HUD.
 * GameBoard clears it when a level starts and steps and paints it every frame; nothing in the game
 * puts anything on it, so it draws nothing.
 */
public final class Overlay {
    public static void reset() {
    }

    public static void update() {
    }

    public static void paint(Graphics g) {
    }
}
