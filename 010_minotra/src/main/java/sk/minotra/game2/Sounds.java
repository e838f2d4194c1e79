/*
 * Index values into Renderer's player slots; the first three also index its file list.
 */
package sk.minotra.game2;

/** Sound ids of MyApplication.r. */
public final class Sounds {
	public static final int MENU = 0;
	public static final int GAME = 1;
	public static final int END = 2;
	public static final int CLICK = 3;

	private Sounds() {
	}
}
