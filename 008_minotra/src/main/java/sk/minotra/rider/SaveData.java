/*
 * Keeps the saved profile in static fields and reads or writes them in a fixed order through the
 * Persistable stream methods: a version int 1, the enabled flag, coins, four best scores, then
 * four car and four track ownership flags. saveCleared writes only a 0. load treats any leading
 * value other than 1 as no profile and restores the defaults. commitPrimary and rollbackPrimary
 * save or load these statics through ProfileConfig.profiles[0], creating it first if it does not
 * exist.
 */
package sk.minotra.rider;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import sk.minotra.storage.Persistable;

public final class SaveData implements Persistable {
  public static boolean enabled = true;
  public static int coins = 0;
  public static int[] bestScores = new int[4];
  public static boolean[] ownedCars = new boolean[4];
  public static boolean[] ownedTracks = new boolean[4];

  public final void load(DataInputStream stream) throws IOException {
    // A 0 from saveCleared, or any other version, skips all reads.
    if (stream.readInt() == 1) {
      enabled = stream.readBoolean();
      coins = stream.readInt();

      int index;
      for(index = 0; index < bestScores.length; ++index) {
        bestScores[index] = stream.readInt();
      }

      for(index = 0; index < ownedCars.length; ++index) {
        ownedCars[index] = stream.readBoolean();
      }

      for(index = 0; index < ownedTracks.length; ++index) {
        ownedTracks[index] = stream.readBoolean();
      }
    } else {
      enabled = true;
      coins = 0;

      int index;
      for(index = 0; index < bestScores.length; ++index) {
        // -1 marks a car with no best score yet.
        bestScores[index] = -1;
      }

      // By default only the first car and the first track are owned.
      ownedCars[0] = true;

      for(index = 1; index < ownedCars.length; ++index) {
        ownedCars[index] = false;
      }

      ownedTracks[0] = true;

      for(index = 1; index < ownedTracks.length; ++index) {
        ownedTracks[index] = false;
      }
    }

  }

  public final void save(DataOutputStream stream) throws IOException {
    // Fields are written in the order load reads them back; changing one means changing the other.
    stream.writeInt(1);
    stream.writeBoolean(enabled);
    stream.writeInt(coins);

    int index;
    for(index = 0; index < bestScores.length; ++index) {
      stream.writeInt(bestScores[index]);
    }

    for(index = 0; index < ownedCars.length; ++index) {
      stream.writeBoolean(ownedCars[index]);
    }

    for(index = 0; index < ownedTracks.length; ++index) {
      stream.writeBoolean(ownedTracks[index]);
    }

  }

  public final void saveCleared(DataOutputStream stream) throws IOException {
    stream.writeInt(0);
  }

  /**
   * ProfileConfig is loaded for the call and unloaded right after the save.
   */
  public static void commitPrimary() {
    ProfileConfig.load();
    if (!ProfileConfig.profiles[0].exists()) {
      ProfileConfig.profiles[0].create();
    }

    ProfileConfig.profiles[0].save();
    ProfileConfig.unload();
  }

  public static void rollbackPrimary() {
    ProfileConfig.load();
    if (!ProfileConfig.profiles[0].exists()) {
      ProfileConfig.profiles[0].create();
    }

    ProfileConfig.profiles[0].load();
    ProfileConfig.unload();
  }

  static {
    new SaveData();
  }
}
