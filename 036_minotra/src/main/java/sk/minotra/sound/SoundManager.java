package sk.minotra.sound;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays the game's sounds through MMAPI players, one player per sound, created on first use.
 * While sound is disabled, playSound does nothing.
 */
public final class SoundManager {
	private String[] files;
	private byte[] priorities;
	private Player[] players;
	private boolean enabled = true;

	/**
	 * Each sound gets a player of its own, so the channel count is not needed.
	 */
	public SoundManager(int channels) {
	}

	/**
	 * Loop counts are given to playSound, so the loop flags are not needed.
	 */
	public final void load(String[] files, byte[] loops, byte[] priorities) {
		this.files = files;
		this.priorities = priorities;
		this.players = new Player[files.length];
	}

	private Player player(int id) throws Exception {
		if (this.players[id] == null) {
			String file = this.files[id];
			InputStream in = getClass().getResourceAsStream(file);
			Player p = Manager.createPlayer(in, file.endsWith(".wav") ? "audio/x-wav" : "audio/midi");
			p.realize();
			p.prefetch();
			this.players[id] = p;
		}
		return this.players[id];
	}

	/**
	 * Starts sound id, looping loopCount times (-1 forever). Other sounds of no higher priority
	 * stop first.
	 */
	public final void playSound(int id, int loopCount) {
		if (!this.enabled) {
			return;
		}
		for (int i = 0; i < this.players.length; i++) {
			if (i != id && this.priorities[i] <= this.priorities[id]) {
				stop(i);
			}
		}
		try {
			Player p = player(id);
			p.stop();
			p.setMediaTime(0);
			p.setLoopCount(loopCount);
			p.start();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private void stop(int id) {
		if (this.players[id] != null) {
			try {
				this.players[id].stop();
			} catch (Throwable e) {
			}
		}
	}

	public final void stopAll() {
		for (int i = 0; i < this.players.length; i++) {
			stop(i);
		}
	}

	public final boolean isSoundPlaying(int id) {
		return this.players[id] != null && this.players[id].getState() == Player.STARTED;
	}

	public final boolean isSoundEnabled() {
		return this.enabled;
	}

	public final void setSoundEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/** Music and sounds share the one flag; turning music off also stops what is playing. */
	public final void setMusicEnabled(boolean enabled) {
		if (!enabled) {
			stopAll();
		}
		this.enabled = enabled;
	}

	public final void shutdown() {
		for (int i = 0; i < this.players.length; i++) {
			if (this.players[i] != null) {
				this.players[i].close();
				this.players[i] = null;
			}
		}
	}
}
