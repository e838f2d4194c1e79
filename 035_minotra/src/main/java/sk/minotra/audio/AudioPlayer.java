package sk.minotra.audio;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Single-channel MMAPI player. Every array has one slot whatever channelsCount is, and all methods
 * use slot 0.
 */
public final class AudioPlayer {
	private static final String[] MIME_TYPES = { "audio/midi", "audio/amr" };

	private byte[] trackIds;
	private String[] locations;
	private byte[] mimeIndexes;

	private boolean enabled = true;
	private boolean loaded;
	private int[] volumes = new int[1];
	private Player[] players = new Player[1];
	private int[] playingIndex = new int[1];

	public AudioPlayer(int channelsCount) {
		int channel = 0;

		for (int i = 1; i-- != 0;) {
			volumes[channel] = 100;
			playingIndex[channel++] = -1;
		}
	}

	/**
	 * Any failure, including a missing resource, yields null, so play() returns false.
	 */
	private Player loadPlayer(Player player, String locator, int type) {
		try {
			player = Manager.createPlayer(getClass()
					.getResourceAsStream(locator), MIME_TYPES[type]);

			player.realize();
			return player;
		} catch (Throwable ex) {
			if (player != null) {
				player.close();
			}

			return null;
		}
	}

	public final boolean load(String[] locations, byte[] types,
			byte[] trackIds) {
		// Reloading stops the track that is currently playing before the new tables replace the
		// old ones.
		if (loaded) {
			for (int i = 0; i < this.trackIds.length; i++) {
				if (playingIndex[0] == i) {
					playingIndex[0] = -1;
					stopPlayer(0);
				}
			}

			this.trackIds = null;
			loaded = false;
		}

		this.trackIds = trackIds;
		this.locations = locations;
		this.mimeIndexes = types;
		loaded = true;
		return true;
	}

	public final boolean play(int index, int loopCount) {
		// Disabled, unloaded or zero volume count as success without playing anything.
		if ((!enabled) || !loaded) {
			return true;
		}

		if (volumes[0] == 0) {
			return true;
		}

		// A different track is recreated; the same track is stopped and rewound instead.
		if (playingIndex[0] != index) {
			stopPlayer(0);
			players[0] = loadPlayer(players[0], locations[index],
					mimeIndexes[index]);
		} else {

			try {
				players[0].stop();
				players[0].setMediaTime(-1);
			} catch (Throwable e) {
			}
		}

		if (players[0] == null) {
			return false;
		}

		// Always loops indefinitely.
		players[0].setLoopCount(-1);

		try {
			players[0].prefetch();

			VolumeControl vc;

			if ((vc = (VolumeControl) ((Controllable) players[0])
					.getControl("VolumeControl")) != null) {
				vc.setLevel(volumes[0]);
			}

			players[0].start();
		} catch (Throwable t) {
			playingIndex[0] = -1;
			return false;
		}

		// Recorded only after start succeeds, so a failed start leaves no track marked as playing.
		playingIndex[0] = index;
		return true;
	}

	public final void stopAll() {
		for (int i = 0; i < 1; i++) {
			stopPlayer(0);
		}
	}

	private void stopPlayer(int channel) {
		if (players[0] == null) {
			return;
		}

		// Stop errors are swallowed so close and the reset below still run.
		try {
			int state = players[0].getState();

			if ((state == Player.PREFETCHED) || (state == Player.STARTED)) {
				players[0].stop();
			}
		} catch (Throwable t) {
		}

		players[0].close();
		players[0] = null;
		playingIndex[0] = -1;
	}

	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;

		if (!enabled) {
			stopAll();
		}
	}

	public final boolean isEnabled() {
		return enabled;
	}

	// the tennis game's (039) names: its sound switch is the enabled flag, its second table the types

	public final boolean init(String[] locations, byte[] types, byte[] volumes) {
		return load(locations, types, volumes);
	}

	public final boolean playSound(int index, int loopCount) {
		return play(index, loopCount);
	}

	public final void stop() {
		stopAll();
	}

	public final void toggleSound() {
		stopAll();
	}

	public final boolean isPlaying() {
		return playingIndex[0] != -1;
	}

	/** 1 while the track plays, 0 when stopped. */
	public final int getStatus(int index) {
		return playingIndex[0] == index ? 1 : 0;
	}

	public final void setSoundOn(boolean on) {
		setEnabled(on);
	}

	public final boolean isSoundOn() {
		return enabled;
	}

	// the sound board (022): its sounds are WAV files, each played once from the start

	public final boolean playOnce(int index) {
		if ((!enabled) || !loaded || volumes[0] == 0) {
			return true;
		}

		stopPlayer(0);

		try {
			players[0] = Manager.createPlayer(getClass().getResourceAsStream(locations[index]), "audio/x-wav");
			players[0].realize();
			players[0].start();
		} catch (Throwable t) {
			stopPlayer(0);
			return false;
		}

		playingIndex[0] = index;
		return true;
	}
}
