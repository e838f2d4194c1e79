package sk.minotra;

import sk.minotra.storage.ResourceLoader;

public final class ProfileConfig {

    public static ResourceLoader[] profiles = new ResourceLoader[1];
    private static SaveData listener = new SaveData();

    /**
     * Loads once. Later calls keep the existing loader until unload clears it.
     */
    public static void load() {
        if (profiles[0] != null) {
            return;
        }

        profiles[0] = new ResourceLoader("profileZombieRider.conf",
                listener);
    }

    public static void unload() {
        profiles[0] = null;
        System.gc();
    }
}
