package sk.minotra;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

import sk.minotra.storage.LevelLoader;
import sk.minotra.storage.Persistable;

/**
 * The program's settings: the music switch and player.
 */
public final class Settings {
	public final Music sound = new Music();

	/** Lines puzzle (017): best score, medal rank 0-3, highest open level 0-4 and the sound switch. */
	public static int bestScore;
	public static int maxRank;
	public static int maxLevel;
	public static boolean soundOn;

	/** Set by the two-cars game's MIDlet (056): load and save then keep its soundOn and bestScore in "twocars". */
	public static boolean twoCars;

	private static final Persistable values = new Persistable() {
		public void save(DataOutputStream out) throws IOException {
			out.writeInt(bestScore);
			out.writeInt(maxRank);
			out.writeInt(maxLevel);
			out.writeBoolean(soundOn);
		}

		public void load(DataInputStream in) throws IOException {
			bestScore = in.readInt();
			maxRank = in.readInt();
			maxLevel = in.readInt();
			soundOn = in.readBoolean();
		}

		public void saveCleared(DataOutputStream out) throws IOException {
		}
	};
	private static final LevelLoader store = new LevelLoader("017settings", values);
	private static final LevelLoader twoCarsStore = new LevelLoader("twocars", values);

	/** Reads the lines puzzle's values from the store "017settings" (or the two-cars game's); none stored leaves them. */
	public static void load() {
		(twoCars ? twoCarsStore : store).load();
	}

	public static void save() {
		(twoCars ? twoCarsStore : store).save();
	}

	/** The suite ships no bitmap text font, so menu text is written in the system font. */
	public boolean usesSystemFont() {
		return true;
	}

	/**
	 * Background music: track n is the MIDI file /music{n}.mid. Nothing plays while it is disabled.
	 */
	public static final class Music {
		private boolean enabled;
		private Player player;

		public void setEnabled(boolean b) {
			enabled = b;
			if (!b) {
				stop();
			}
		}

		public boolean isEnabled() {
			return enabled;
		}

		/** loops -1 plays without end. */
		public void play(int track, int loops) {
			stop();
			if (!enabled) {
				return;
			}
			try {
				InputStream in = getClass().getResourceAsStream("/music" + track + ".mid");
				player = Manager.createPlayer(in, "audio/midi");
				player.realize();
				player.setLoopCount(loops);
				player.start();
			} catch (Exception e) {
				player = null;
			}
		}

		public void stop() {
			if (player != null) {
				try {
					player.stop();
				} catch (Exception e) {
				}
				player.close();
				player = null;
			}
		}
	}
}
