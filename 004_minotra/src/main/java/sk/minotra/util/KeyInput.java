/*
 * Tracks held keys and the direction and fire actions they map to, in static slot arrays that use
 * TextWrapper's helpers, where -9999999 marks a free slot. press records a key code and adds its
 * actions. release clears that code and rebuilds the action set from the keys still held. Set
 * canvas for game-action lookups, and call reset before the first press: the arrays start filled
 * with 0 and have no free slot until cleared.
 */
package sk.minotra.util;

import javax.microedition.lcdui.Canvas;

public final class KeyInput {

	public static Canvas canvas;

	/**
	 * Four slots; once they are full, addSlot drops any further action.
	 */
	private static int[] gameActions;

	/**
	 * Only two held keys are recorded: addSlot ignores a press once both slots are taken, and one
	 * code can fill both.
	 */
	private static int[] keyCodes;

	static {
		gameActions = new int[4];
		keyCodes = new int[2];
	}

	public static void reset() {
		TextWrapper.clearSlots(keyCodes);
		TextWrapper.clearSlots(gameActions);
	}

	public static void press(int keyCode) {
		TextWrapper.addSlot(keyCodes, keyCode);
		updateActions(keyCode);
	}

	public static void release(int keyCode) {
		for (int k = 0; k < keyCodes.length; k++)
			if (keyCodes[k] == keyCode)
				keyCodes[k] = -9999999;

		// Actions are rebuilt rather than removed, because another key that is still held may map
		// to the same action.
		TextWrapper.clearSlots(gameActions);
		for (int z = 0; z < keyCodes.length; z++)
			if (keyCodes[z] != -9999999)
				updateActions(keyCodes[z]);
	}

	public static boolean isKeyDown(int keyCode) {
		return TextWrapper.contains(keyCodes, keyCode);
	}

	public static boolean isAction(int action) {
		return TextWrapper.contains(gameActions, action);
	}

	/** Whether keyCode stands for action (1 up, 2 down, 3 left, 4 right, 5 fire), held or not. */
	public static boolean isAction(int action, int keyCode) {
		return matchesAction(action, keyCode);
	}

	/** True only for the exit key (the left soft key) while it is down and not consumed. */
	public static boolean isPressed(int keyCode) {
		return isLeftSoftKey(keyCode) && isKeyDown(keyCode);
	}

	/** True while the key is still recorded, so its release is still due. */
	public static boolean isReleased(int keyCode) {
		return isKeyDown(keyCode);
	}

	/** Drops the key's press so that it does not act. */
	public static void consume(int keyCode) {
		release(keyCode);
	}

	public static boolean isLeftSoftKey(int keyCode) {
		// Comparing absolute values also matches key code 6, and 7 for the right soft key.
		if (Math.abs(keyCode) == Math.abs(-6))
			return true;
		return false;
	}

	public static boolean isRightSoftKey(int keyCode) {
		if (Math.abs(keyCode) == Math.abs(-7))
			return true;
		return false;
	}

	private static boolean matchesAction(int action, int keyCode) {
		int gameKey = -9999;
		// Soft keys skip getGameAction. If the lookup throws, as it does when canvas is null,
		// gameKey keeps a value no action matches, so only the digit codes count.
		if (!isLeftSoftKey(keyCode) && !isRightSoftKey(keyCode))
			try {
				gameKey = canvas.getGameAction(keyCode);
			} catch (Exception ex) {
				gameKey = -9999;
			}

		// Each action matches a keypad digit code ('2', '8', '4', '6', '5') or the Canvas game
		// action UP 1, DOWN 6, LEFT 2, RIGHT 5 or FIRE 8.
		switch (action) {
		case 1:
			if (keyCode == 50 || gameKey == 1)
				return true;
			break;

		case 2:
			if (keyCode == 56 || gameKey == 6)
				return true;
			break;

		case 3:
			if (keyCode == 52 || gameKey == 2)
				return true;
			break;

		case 4:
			if (keyCode == 54 || gameKey == 5)
				return true;
			break;

		case 5:
			if (keyCode == 53 || gameKey == 8)
				return true;
			break;

		default:
			return false;
		}
		return false;
	}

	private static void updateActions(int keyCode) {
		if (matchesAction(1, keyCode))
			TextWrapper.addIfAbsent(gameActions, 1);

		if (matchesAction(2, keyCode))
			TextWrapper.addIfAbsent(gameActions, 2);

		if (matchesAction(3, keyCode))
			TextWrapper.addIfAbsent(gameActions, 3);

		if (matchesAction(4, keyCode))
			TextWrapper.addIfAbsent(gameActions, 4);

		if (matchesAction(5, keyCode))
			TextWrapper.addIfAbsent(gameActions, 5);
	}
}
