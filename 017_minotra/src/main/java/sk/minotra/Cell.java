package sk.minotra;

/**
 * One square of the 7x7 board: its place, the gem colour on it and the marks the board draws.
 */
public final class Cell {
	public int col;
	public int row;
	/** Gem colour 0..4, valid while the cell is not empty. */
	public int code;
	public boolean empty = true;
	/** Frames of the removal countdown left. */
	public int delay;
	public boolean reachable = true;
	public boolean picked;
	public boolean pathShown;
	public boolean targetHigh;
	public boolean hover;

	public Cell(int col, int row) {
		this.col = col;
		this.row = row;
	}

	public void fill(int code) {
		this.code = code;
		empty = false;
	}

	public void clear() {
		empty = true;
		delay = 0;
		reachable = true;
		picked = false;
		pathShown = false;
		targetHigh = false;
		hover = false;
	}
}
