package sk.minotra.font;

/**
 * The slide of a screen's items: enter() slides them in (transitionFrom 0 up to transitionTo),
 * replace() slides them out (down to 0) and then calls the screen's advance().
 */
public final class StateManager {
	public static int transition;
	public static int transitionFrom;
	public static int transitionTo = 8;
	private static TickListener screen;

	private StateManager() {
	}

	public static void enter(TickListener next) {
		screen = next;
		transition = 1;
		transitionFrom = 0;
	}

	public static void replace(TickListener current) {
		screen = current;
		transition = 2;
		transitionFrom = transitionTo;
	}

	/** One frame of the running slide. */
	public static void commit() {
		if (transition == 1) {
			if (++transitionFrom >= transitionTo) {
				transition = 0;
			}
		} else if (transition == 2) {
			if (--transitionFrom <= 0) {
				transition = 0;
				screen.advance();
			}
		}
	}
}
