package sk.minotra;

import sk.minotra.config.ConfigFile;

/**
 * Holds the currently loaded player profile store.
 */
public final class ProfileCache {
	public static ConfigFile[] stores = new ConfigFile[1];

	/** Shared options for the profile store */
	private static Options loader = new Options();

	/**
	 * Loads the store at most once; later calls keep the existing store until releaseProfile
	 * clears slot 0.
	 */
	public static void loadProfile() {
		// If already have store, do nothing
		if (stores[0] != null) return;

		// Load the base profile
		stores[0] = new ConfigFile("profileRoulettePro.conf",loader);
	}

	public static void releaseProfile() {
		stores[0] = null;
		System.gc();
	}
}
