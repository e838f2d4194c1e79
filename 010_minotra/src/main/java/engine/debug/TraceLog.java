package engine.debug;

/**
 * Trace output: messages whose level is at least the set level are printed.
 */
public final class TraceLog {
	private static int level = Integer.MAX_VALUE;

	private TraceLog() {
	}

	public static void setLevel(int minimum) {
		level = minimum;
	}

	public static void enter(int lvl, String cls, String method) {
		info(lvl, cls, "> " + method);
	}

	public static void exit(int lvl, String cls, String method) {
		info(lvl, cls, "< " + method);
	}

	public static void info(int lvl, String cls, String message) {
		if (lvl >= level) {
			System.out.println(cls + ": " + message);
		}
	}
}
