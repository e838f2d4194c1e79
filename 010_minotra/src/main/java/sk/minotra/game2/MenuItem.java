package sk.minotra.game2;

/** One menu entry: its text, its place and the slide offsets the painter sets. */
public final class MenuItem {
	public String text;
	public int left;
	public int top;
	public int width;
	public int height;
	public int index;
	public int offsetX;
	public int offsetY;

	public MenuItem(String text, int x, int y, int width, int height) {
		this.text = text;
		left = x;
		top = y;
		this.width = width;
		this.height = height;
	}

	public int getX() {
		return left;
	}

	/** The top edge including the slide offset. */
	public int getY() {
		return top + offsetY;
	}
}
