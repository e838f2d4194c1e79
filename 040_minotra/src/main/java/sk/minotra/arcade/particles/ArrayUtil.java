package sk.minotra.arcade.particles;

/** Helpers for int arrays whose free slots hold -9999999. */
public final class ArrayUtil
{
	public static final int FREE = -9999999;

	/** Marks every slot free. */
	public static void reset(int[] values)
	{
		for (int i = 0; i < values.length; i++)
		{
			values[i] = FREE;
		}
	}
}
