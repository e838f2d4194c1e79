/*
 * Holds one high-score entry, which ScoreTable orders by score and groups by mode.
 */
package sk.minotra.arcade;

/** One high-score entry. */
public final class Record
{
	public int slot;
	public int mode;
	/**
	 * The 1-based rank within its mode, rewritten by ScoreTable.getEntries on each call.
	 */
	public int position;
	public int score;
	public String name = "";
}
