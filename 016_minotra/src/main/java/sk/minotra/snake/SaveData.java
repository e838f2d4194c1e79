package sk.minotra.snake;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import sk.minotra.storage.LevelLoader;
import sk.minotra.storage.Persistable;

/**
 * Game settings and progress are kept in static fields. The instance only carries them through the
 * Saveable read and write calls.
 */
public final class SaveData implements Persistable {
   public static boolean musicEnabled = true;
   public static int highScore = 0;
   public static int levelIndex = 0;
   public static int coinCount = 0;
   public static int playTime = 0;
   /**
    * Holds nine flags. The record writes and reads exactly unlockedFlags.length of them, so
    * changing the size makes earlier records unreadable.
    */
   public static boolean[] unlockedFlags;
   static {
      unlockedFlags = new boolean[9];
      new SaveData();
   }

   public final void load(DataInputStream stream) throws IOException {
      // A leading 1 means a full record follows, in the exact order save uses. Any other
      // value, including the 0 from saveCleared, resets everything to defaults.
      if(stream.readInt() == 1) {
         musicEnabled = stream.readBoolean();
         highScore = stream.readInt();
         levelIndex = stream.readInt();
         coinCount = stream.readInt();
         playTime = stream.readInt();

        for(int i = 0; i < unlockedFlags.length; ++i) {
            unlockedFlags[i] = stream.readBoolean();
         }

      } else {
         musicEnabled = true;
         highScore = 0;
         levelIndex = 0;
         coinCount = 0;
         playTime = 0;
         // By default only the first flag is unlocked.
         unlockedFlags[0] = true;

         for(int i = 1; i < unlockedFlags.length; ++i) {
            unlockedFlags[i] = false;
         }

      }
   }


   /**
    * Writes 4 bytes for the marker, 1 for music, 16 for four ints and 9 for the flags, which is 30
    * bytes. Any change here must be mirrored in load.
    */
   public final void save(DataOutputStream stream) throws IOException {
      stream.writeInt(1);
      stream.writeBoolean(musicEnabled);
      stream.writeInt(highScore);
      stream.writeInt(levelIndex);
      stream.writeInt(coinCount);
      stream.writeInt(playTime);
      for(int i = 0; i < unlockedFlags.length; ++i) {
         stream.writeBoolean(unlockedFlags[i]);
      }

   }

   /**
    * A 4-byte record that load treats as "use defaults".
    */
   public final void saveCleared(DataOutputStream stream) throws IOException {
      stream.writeInt(0);
   }

   /**
    * Mode 0 is initialised only when it is not ready yet, so a repeated start reuses the earlier
    * init.
    */
   public static void startGame() {
      Engine.reset();
      if(!Engine.modes[0].isReady()) {
         Engine.modes[0].init();
      }

      Engine.modes[0].start();
      Engine.run();
   }

   /**
    * Follows the same steps as startGame but continues the mode with resume instead of start.
    */
   public static void resumeGame() {
      Engine.reset();
      if(!Engine.modes[0].isReady()) {
         Engine.modes[0].init();
      }

      Engine.modes[0].resume();
      Engine.run();
   }

   /** The snake game's record store: one record, as save writes it. */
   private static LevelLoader store = new LevelLoader("snake", new SaveData());

   /** Reads the stored record; with none yet, the defaults are set and stored. */
   public static void load() {
      if(!store.load()) {
         store.create();
         store.load();
      }
   }

   public static void save() {
      store.save();
   }

   /** The round's results (best length and rank, coins) are in the one record too. */
   public static void saveScores() {
      store.save();
   }
}
