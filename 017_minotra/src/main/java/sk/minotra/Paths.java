package sk.minotra;

/**
 * Paths over the 7x7 board (index = row * 7 + col), moving between side neighbours only.
 */
public final class Paths {

	/** The empty cells that a gem on cell can reach through empty cells. */
	public static boolean[] reachableFrom(int cell, ItemSlot[] cells) {
		boolean[] seen = new boolean[49];
		search(cell, -1, cells, false, seen);
		return seen;
	}

	/**
	 * The cells of a shortest path from one cell to another, the start left out. With
	 * ignoreBlocks the path may cross gems. No path gives all false.
	 */
	public static boolean[] pathBetween(int from, int to, ItemSlot[] cells, boolean ignoreBlocks) {
		boolean[] seen = new boolean[49];
		int[] previous = search(from, to, cells, ignoreBlocks, seen);
		boolean[] path = new boolean[49];
		if (to >= 0 && to < 49 && seen[to]) {
			for (int i = to; i != from; i = previous[i]) {
				path[i] = true;
			}
		}
		return path;
	}

	// Breadth-first search from start, stopping at goal; returns each cell's predecessor.
	private static int[] search(int start, int goal, ItemSlot[] cells, boolean ignoreBlocks, boolean[] seen) {
		int[] previous = new int[49];
		int[] queue = new int[49];
		int head = 0;
		int tail = 0;
		queue[tail++] = start;
		while (head < tail) {
			int cell = queue[head++];
			if (cell == goal) {
				break;
			}
			int col = cell % 7;
			int row = cell / 7;
			for (int d = 0; d < 4; d++) {
				int c = col + (d == 0 ? -1 : d == 1 ? 1 : 0);
				int r = row + (d == 2 ? -1 : d == 3 ? 1 : 0);
				if (c < 0 || c > 6 || r < 0 || r > 6) {
					continue;
				}
				int next = r * 7 + c;
				if (next != start && !seen[next] && (ignoreBlocks || cells[next].enabled)) {
					seen[next] = true;
					previous[next] = cell;
					queue[tail++] = next;
				}
			}
		}
		return previous;
	}
}
