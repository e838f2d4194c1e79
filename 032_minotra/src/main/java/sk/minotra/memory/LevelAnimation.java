package sk.minotra.memory;

/** The piece animation of the level confirm page: a frame every frameDelay updates, frameCount frames. */
public final class LevelAnimation {
	public static int frameDelay = 3;
	public static int frameCount = 7;

	private LevelAnimation() {
	}
}
