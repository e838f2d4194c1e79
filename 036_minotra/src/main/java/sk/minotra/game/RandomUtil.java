/*
 * Wraps one shared Random; results use nextInt() modulo, so nextIndex may return negative values
 * and nextNonNegative takes the absolute value.
 */
package sk.minotra.game;

import java.util.Random;

public final class RandomUtil
{

	public static final int nextIndex( int max )
        {
		return random.nextInt()%max;
	}

	public static final int randomOffset(int max)
	{
		int i = random.nextInt() %5;

		if ( i > 0 )
		{
			i += 3;
		}
		else
		{
			i -= 3;
		}

		return i;
	}

	public static final int nextNonNegative(int max)
	{
		if( max == 1 )
		{
			return 0;
		}
		return Math.abs(random.nextInt() % max);
	}

	private static Random random = new Random();
}
