package sk.minotra.game;

/**
 * A piece of the 6x6 board, the piece being placed or the piece kept in the hand: its board
 * position, type (0 none, 1 a piece), level in the world's chain, count, and where it is drawn.
 */
public final class PlayObject {
	private int position;
	private int type;
	private int level;
	private int count;
	private int x;
	private int y;

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void moveTo(int position) {
		this.position = position;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public void setCoordinates(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
