package sk.minotra;

/**
 * A gem removed by the last move's lines, kept so that undo can put it back. code -1 = none.
 */
public final class PendingCell {
	public int code = -1;
}
