/*
 * Plays audio resources through the Mobile Media API, with one Player per channel. load stores
 * parallel per-track tables of resource paths, MIME type indexes and track ids. play picks a
 * channel from the track's type, then either rewinds that channel's player or replaces it, and
 * records the track in playingIndex. stopPlayer closes a channel's player, nulls its slot and
 * marks it idle; stopAll, setEnabled and shutdown all go through it. Until load has run, play does
 * nothing and isPlaying reports false.
 */
package sk.minotra.audio;

import java.io.InputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * MMAPI player with channelsCount channels, one player each. A sound's type picks its channel: MIDI
 * (type 0) plays on channel 0, WAV (type 1) on the last channel, so clicks play beside the music.
 */
public final class AudioPlayer {
	/**
	 * Indexed by a track's type byte; a type past the end throws inside loadPlayer's try and
	 * yields a null player.
	 */
	private static final String[] MIME_TYPES = { "audio/midi", "audio/x-wav" };

	private byte[] trackIds;
	private String[] locations;
	private byte[] mimeIndexes;

	private boolean enabled = true;
	private boolean loaded;
	private int[] volumes;
	private Player[] players;
	/**
	 * Track index each channel last started, or -1 when idle; play compares it to choose between
	 * rewinding and reloading.
	 */
	private int[] playingIndex;

	public AudioPlayer(int channelsCount) {
		int channel = 0;

		volumes = new int[channelsCount];
		players = new Player[channelsCount];
		playingIndex = new int[channelsCount];

		// Runs channelsCount times while channel counts up, so every slot starts at volume 100 and
		// idle.
		for (int i = channelsCount; i-- != 0;) {
			volumes[channel] = 100;
			playingIndex[channel++] = -1;
		}
	}

	/**
	 * Opens the resource as a class-path stream, builds a player for the type's MIME string and
	 * realizes it; on any failure it closes what it can and returns null, which play reports as
	 * false.
	 */
	private Player loadPlayer(Player player, String locator, int type) {
		InputStream stream = null;
		try {
			stream = getClass().getResourceAsStream(locator);
			player = Manager.createPlayer(stream, MIME_TYPES[type]);

			player.realize();
			return player;
		} catch (Throwable ex) {
			if (player != null) {
				player.close();
			}
			try {
				if (stream != null)
					stream.close();
			} catch (Throwable t) {}

			return null;
		}
	}

	/**
	 * Keeps references to the caller's arrays, which must be parallel and indexed by track; always
	 * returns true.
	 */
	public final boolean load(String[] locations, byte[] types,
			byte[] trackIds) {
		// Reloading stops the tracks that are currently playing before the new tables replace the
		// old ones.
		if (loaded) {
			for (int i = 0; i < this.trackIds.length; i++) {
				for (int channel = 0; channel < players.length; channel++) {
					if (playingIndex[channel] == i) {
						stopPlayer(channel);
					}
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
		if ((!enabled) || !loaded) {
			return true;
		}

		int channel = channelOf(index);

		// A muted channel skips playback but still counts as success.
		if (volumes[channel] == 0) {
			return true;
		}

		// For a different track, the old player is closed before the new one loads, so a channel
		// never holds two; for the same track the existing player is stopped and its media time
		// reset instead of reloading.
		if (playingIndex[channel] != index) {
			stopPlayer(channel);
			players[channel] = loadPlayer(players[channel], locations[index],
					mimeIndexes[index]);
		} else {

			try {
				players[channel].stop();
				players[channel].setMediaTime(-1);
			} catch (Throwable e) {
			}
		}

		if (players[channel] == null) {
			return false;
		}

		// -1 loops until stopped.
		players[channel].setLoopCount(loopCount);

		// Volume is applied after prefetch and before start.
		try {
			players[channel].prefetch();

			VolumeControl vc;

			if ((vc = (VolumeControl) ((Controllable) players[channel])
					.getControl("VolumeControl")) != null) {
				vc.setLevel(volumes[channel]);
			}

			players[channel].start();
		} catch (Throwable t) {
			// A failure marks the channel idle while its player stays in the slot until the next
			// stopPlayer.
			playingIndex[channel] = -1;
			return false;
		}

		playingIndex[channel] = index;
		return true;
	}

	/**
	 * With two channels, type 1 gives min(1, 1) = 1; with one channel both types share channel 0
	 * and replace each other.
	 */
	private int channelOf(int index) {
		return Math.min(mimeIndexes[index], players.length - 1);
	}

	/**
	 * True while track index has been started and has not stopped or ended.
	 */
	public final boolean isPlaying(int index) {
		if (!loaded) {
			return false;
		}

		int channel = channelOf(index);

		// Requires STARTED, so a track that played to its end reports false even though
		// playingIndex still names it.
		return playingIndex[channel] == index && players[channel] != null
				&& players[channel].getState() == Player.STARTED;
	}

	public final void stopAll() {
		for (int i = 0; i < players.length; i++) {
			stopPlayer(i);
		}
	}

	/**
	 * Closes every player and drops the tables; play does nothing until the next load.
	 */
	public final void shutdown() {
		stopAll();
		loaded = false;
	}

	private void stopPlayer(int channel) {
		if (players[channel] == null) {
			return;
		}

		try {
			int state = players[channel].getState();

			// stop is called only in these two states, and errors are swallowed so the close below
			// still runs.
			if ((state == Player.PREFETCHED) || (state == Player.STARTED)) {
				players[channel].stop();
			}
		} catch (Throwable t) {
		}

		players[channel].close();
		players[channel] = null;
		playingIndex[channel] = -1;
	}

	/**
	 * Disabling stops every channel; play then returns true without sound until re-enabled.
	 */
	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;

		if (!enabled) {
			stopAll();
		}
	}

	public final boolean isEnabled() {
		return enabled;
	}
}
