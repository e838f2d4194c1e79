/*
 * Plays MIDI tracks through MMAPI Players, one per sound id, kept in a four-slot array indexed by
 * the Sounds constants. loadSounds must run before play, because play skips any id whose slot is
 * still null. play stops every player before starting the requested one, so only one track sounds
 * at a time, and it does so only while the shared enabled switch is on. stopAll rewinds each
 * stopped player to the start. close also frees and nulls every slot, so play ignores any later
 * call.
 */
package sk.minotra.game2;

import java.io.InputStream;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/** The music and sound player: sounds by id (Sounds), played only while enabled. */
public final class Renderer {
	/**
	 * Indexed by sound id: MENU, GAME and END are 0 to 2.
	 */
	private static final String[] FILES = {"/tt/menu.mid", "/tt/game.mid", "/tt/end.mid"};
	private final Player[] players = new Player[4];
	private boolean enabled = true;

	/**
	 * The channel count is not used.
	 */
	public Renderer(int channels) {
	}

	public void loadSounds(int first, int second, int third) {
		int[] ids = {first, second, third};
		for (int i = 0; i < ids.length; i++) {
			try {
				// A failure to create or realize a player is printed, and the loop goes on with
				// the next id.
				InputStream in = getClass().getResourceAsStream(FILES[ids[i]]);
				players[ids[i]] = Manager.createPlayer(in, "audio/midi");
				players[ids[i]].realize();
			} catch (Exception e) {
				System.out.println("Renderer: " + e);
			}
		}
	}

	public Object getSound(int id) {
		return players[id];
	}

	public void setVolume(Object sound, int level) {
		if (sound != null) {
			// The player may offer no volume control, and then the call does nothing.
			VolumeControl volume = (VolumeControl) ((Player) sound).getControl("VolumeControl");
			if (volume != null) {
				volume.setLevel(level);
			}
		}
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean on) {
		enabled = on;
	}

	public void setMusicEnabled(boolean on) {
		// Music and sounds share the one enabled switch.
		setEnabled(on);
	}

	/** loops -1 plays until stopped. */
	public void play(int id, int loops) {
		// Returns without stopping the current track, so a disabled or unloaded id leaves the
		// music as it is.
		if (!enabled || players[id] == null) {
			return;
		}
		stopAll();
		try {
			players[id].setLoopCount(loops);
			players[id].start();
		} catch (Exception e) {
			System.out.println("Renderer: " + e);
		}
	}

	public void stopAll() {
		for (int i = 0; i < players.length; i++) {
			if (players[i] != null) {
				try {
					players[i].stop();
					// Rewinding means the next start plays from the beginning.
					players[i].setMediaTime(0);
				} catch (Exception e) {
				}
			}
		}
	}

	public void reset() {
		stopAll();
	}

	public void release() {
		stopAll();
	}

	/** Closes the players for good (the MIDlet is destroyed): release() only stops them, as a pause needs them again. */
	public void close() {
		stopAll();
		for (int i = 0; i < players.length; i++) {
			if (players[i] != null) {
				players[i].close();
				// With the slot null, play() returns early for this id from now on.
				players[i] = null;
			}
		}
	}
}
