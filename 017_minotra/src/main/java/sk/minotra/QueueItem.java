package sk.minotra;

/**
 * A gem spawned after the last move, kept so that undo can take it off. code -1 = unused.
 */
public final class QueueItem {
	public int cell;
	public int code = -1;

	public void clear() {
		code = -1;
	}
}
