package sk.minotra.font;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/** The music: tune id plays /fruit/music<id>.mid, loops -1 until stopped. */
public final class MusicPlayer {
	private Player player;

	public void play(int id, int loops) {
		reset(true);
		try {
			player = Manager.createPlayer(getClass().getResourceAsStream("/fruit/music" + id + ".mid"), "audio/midi");
			player.setLoopCount(loops);
			player.start();
		} catch (Exception e) {
			System.out.println("MusicPlayer: " + e);
		}
	}

	public void stop() {
		if (player != null) {
			try {
				player.stop();
			} catch (Exception e) {
			}
		}
	}

	/** Stops the tune; with close also frees the player. */
	public void reset(boolean close) {
		stop();
		if (close && player != null) {
			player.close();
			player = null;
		}
	}
}
