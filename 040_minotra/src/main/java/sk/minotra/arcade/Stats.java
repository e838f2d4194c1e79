package sk.minotra.arcade;

/**
 * The player's progress, kept in store 2: goalN is the level whose goal N is to be met next (the
 * reached level is the smallest of the three); the counters are added up over the games of the
 * reached level.
 */
public final class Stats
{
	public int goal1, goal2, goal3, clocks, coins, distance, kills, hits, items, score;

	int[] toArray()
	{
		return new int[] { goal1, goal2, goal3, clocks, coins, distance, kills, hits, items, score };
	}

	void fromArray(int[] v)
	{
		goal1 = v[0]; goal2 = v[1]; goal3 = v[2]; clocks = v[3]; coins = v[4];
		distance = v[5]; kills = v[6]; hits = v[7]; items = v[8]; score = v[9];
	}
}
