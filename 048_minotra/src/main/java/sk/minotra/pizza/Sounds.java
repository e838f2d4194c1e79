/*
 * Three int constants, 0 to 2, each name one sound, and the private constructor keeps the class
 * from being instantiated.
 */
package sk.minotra.pizza;

/** Sound ids of MyApplication.soundPlayer. */
public final class Sounds {
	public static final int music = 0;
	public static final int gameOver = 1;
	public static final int click = 2;

	private Sounds() {
	}
}
