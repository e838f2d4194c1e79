/*
 * Lays out a grid of one shared sprite and paints it as a nine-slice frame. setup must run before
 * paint: it stores the size and works out each column's x and each row's y from the tile size.
 * paint then picks a frame from 0 to 8 for each cell, by whether it sits on the first, last or an
 * inner column and row, moves the sprite there and draws it.
 */
package sk.minotra.arcade.grid;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class TileGrid {

	private int columns;
	private int rows;
	private Sprite tile;
	private int[] xPositions;
	private int[] yPositions;

	public final void setup(int x, int y, int columns, int rows, Sprite tile) {
		this.columns = columns;
		this.rows = rows;
		this.tile = tile;
		xPositions = new int[columns];
		yPositions = new int[rows];
		for (int column = 0; column < columns; column++) {
			// Columns sit one tile width apart, e.g. x 10 with a 16-pixel tile puts column 2 at
			// 42.
			xPositions[column] = x + column * tile.getWidth();
		}
		for (int row = 0; row < rows; row++) {
			yPositions[row] = y + row * tile.getHeight();
		}
	}

	// draws a 3x3 frame set: corners, edges and fill chosen by cell position
	public final void paint(Graphics g) {
		for (int column = 0; column < columns; column++) {
			for (int row = 0; row < rows; row++) {
				// The first-column test wins over the last-column test, so a one-column grid uses
				// only left-edge frames.
				if (column == 0) {
					if (row == 0) {
						tile.setFrame(0);
					} else if (row == rows - 1) {
						tile.setFrame(6);
					} else {
						tile.setFrame(3);
					}
				} else if (column == columns - 1) {
					if (row == 0) {
						tile.setFrame(2);
					} else if (row == rows - 1) {
						tile.setFrame(8);
					} else {
						tile.setFrame(5);
					}
				} else {
					if (row == 0) {
						tile.setFrame(1);
					} else if (row == rows - 1) {
						tile.setFrame(7);
					} else {
						tile.setFrame(4);
					}
				}
				// The one sprite serves every cell, so it must be moved before each paint call.
				tile.setPosition(xPositions[column], yPositions[row]);
				tile.paint(g);
			}
		}
	}
}
