package sk.minotra.pizza;

/** Loads what the first screens need: the strings of the menu font. */
public final class StartupResources {
	private StartupResources() {
	}

	public static void load() {
		Text.load();
	}
}
