package sk.minotra.arcade.particles;

import javax.microedition.lcdui.Canvas;

/**
 * Static key state of MainCanvas: the held keys (a consumed key stays held but no longer counts
 * as released) and the actions 1 up, 2 down, 3 left, 4 right, 5 fire they stand for.
 */
public final class Input
{
	public static Canvas canvas;
	private static int[] held = new int[4];
	private static boolean[] consumed = new boolean[4];

	static
	{
		reset();
	}

	public static void reset()
	{
		ArrayUtil.reset(held);
		for (int i = 0; i < consumed.length; i++)
		{
			consumed[i] = false;
		}
	}

	/** A press is dropped when every slot is taken. */
	public static void onKeyPressed(int key)
	{
		if (indexOf(key) >= 0)
		{
			return;
		}
		int free = indexOf(ArrayUtil.FREE);
		if (free >= 0)
		{
			held[free] = key;
			consumed[free] = false;
		}
	}

	public static void onKeyReleased(int key)
	{
		int i = indexOf(key);
		if (i >= 0)
		{
			held[i] = ArrayUtil.FREE;
			consumed[i] = false;
		}
	}

	/** The key will not count as released (the pointer left what it pressed). */
	public static void consume(int key)
	{
		int i = indexOf(key);
		if (i >= 0)
		{
			consumed[i] = true;
		}
	}

	/** True while the key is held and not consumed; checked before its release is passed on. */
	public static boolean wasReleased(int key)
	{
		int i = indexOf(key);
		return i >= 0 && !consumed[i];
	}

	/** True while a held key stands for the action. */
	public static boolean isHeld(int action)
	{
		for (int i = 0; i < held.length; i++)
		{
			if (held[i] != ArrayUtil.FREE && isAction(action, held[i]))
			{
				return true;
			}
		}
		return false;
	}

	/** Action 1..5 by the keypad digits 2, 8, 4, 6, 5 or the canvas game action. */
	public static boolean isAction(int action, int key)
	{
		int gameAction = 0;
		if (key != -6 && key != -7)
		{
			try
			{
				gameAction = canvas.getGameAction(key);
			}
			catch (Exception e)
			{
			}
		}
		switch (action)
		{
			case 1:
				return key == Canvas.KEY_NUM2 || gameAction == Canvas.UP;
			case 2:
				return key == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN;
			case 3:
				return key == Canvas.KEY_NUM4 || gameAction == Canvas.LEFT;
			case 4:
				return key == Canvas.KEY_NUM6 || gameAction == Canvas.RIGHT;
			case 5:
				return key == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE;
		}
		return false;
	}

	public static boolean isActionPressed(int action, int key) { return isAction(action, key); }

	public static boolean isKey(int action, int key) { return isAction(action, key); }

	public static boolean matches(int action, int key) { return isAction(action, key); }

	/** The left soft key turns sound on. */
	public static boolean isSoundOnKey(int key)
	{
		return key == -6;
	}

	/** The right soft key turns sound off. */
	public static boolean isSoundOffKey(int key)
	{
		return key == -7;
	}

	private static int indexOf(int key)
	{
		for (int i = 0; i < held.length; i++)
		{
			if (held[i] == key)
			{
				return i;
			}
		}
		return -1;
	}
}
