package sk.minotra.game2;

/**
 * The slide-in of a screen's items: startTransition() sets motionPos 0 of motionTarget frames,
 * applyTransition() advances one frame and ends the transition at the target.
 */
public final class Platform {
	public static int transition;
	public static int motionPos;
	public static int motionTarget = 10;

	private Platform() {
	}

	public static void startTransition(Touchable screen) {
		transition = 1;
		motionPos = 0;
	}

	/** Ends the current mode and lets the screen build the requested one. */
	public static void requestScreen(Touchable screen) {
		transition = 0;
		screen.prepareMode();
	}

	public static void applyTransition() {
		if (transition != 0 && ++motionPos >= motionTarget) {
			motionPos = motionTarget;
			transition = 0;
		}
	}
}
