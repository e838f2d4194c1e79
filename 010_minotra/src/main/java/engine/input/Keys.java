package engine.input;

/**
 * Held keys, by key code and by game action. LEFT and RIGHT are the soft keys.
 */
public final class Keys {
	public static final int LEFT = -6;
	public static final int RIGHT = -7;
	private final boolean[] down = new boolean[512];

	public void set(int keyCode, int gameAction, boolean pressed) {
		down[(keyCode + 256) & 511] = pressed;
		if (gameAction != 0) {
			down[gameAction + 256] = pressed;
		}
	}

	public boolean isPressed(int code) {
		return down[(code + 256) & 511];
	}
}
