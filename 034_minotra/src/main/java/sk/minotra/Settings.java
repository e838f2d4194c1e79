package sk.minotra;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The program's settings: the music switch and player.
 */
public final class Settings {
	public final Music sound = new Music();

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
