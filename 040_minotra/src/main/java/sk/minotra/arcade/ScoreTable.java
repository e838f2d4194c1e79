package sk.minotra.arcade;

import java.util.Vector;

/** The high scores, kept in store 1: at most 10 entries a mode, highest first. */
public final class ScoreTable
{
	public static final int SIZE = 10;
	final Vector entries = new Vector();

	/** The entries of a mode in order, or null when there are none. */
	public Vector getEntries(int mode)
	{
		Vector list = new Vector();
		for (int i = 0; i < entries.size(); i++)
		{
			Record r = (Record) entries.elementAt(i);
			if (r.mode == mode)
			{
				r.position = list.size() + 1;
				list.addElement(r);
			}
		}
		return list.size() == 0 ? null : list;
	}

	/** Inserts the entry by score (after equal scores when later) and keeps the top 10 of its mode. */
	public void store(Record record, boolean later)
	{
		int i = 0;
		while (i < entries.size())
		{
			int s = ((Record) entries.elementAt(i)).score;
			if (s < record.score || (!later && s == record.score))
			{
				break;
			}
			i++;
		}
		entries.insertElementAt(record, i);
		Vector mode = getEntries(record.mode);
		if (mode.size() > SIZE)
		{
			entries.removeElement(mode.elementAt(SIZE));
		}
	}
}
