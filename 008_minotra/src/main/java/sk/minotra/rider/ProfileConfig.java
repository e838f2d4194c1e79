/*
 * Lazily builds one LevelLoader for the profile file and caches it in a one-slot array; load does
 * nothing while it exists, and unload clears it and requests garbage collection.
 */
package sk.minotra.rider;

import sk.minotra.storage.LevelLoader;

public final class ProfileConfig {

    public static LevelLoader[] profiles = new LevelLoader[1];
    private static SaveData listener = new SaveData();

    public static void load() {
        if (profiles[0] != null) {
            return;
        }

        profiles[0] = new LevelLoader("profileZombieRider.conf",
                listener);
    }

    public static void unload() {
        profiles[0] = null;
        System.gc();
    }
}
